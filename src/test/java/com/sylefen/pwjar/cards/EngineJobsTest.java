package com.sylefen.pwjar.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pax.dal.PaxDevice;
import com.renmevik.SaleCardTest;
import com.renmevik.wmlsjava.WMLBrowser;
import com.sylefen.posweb_app.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import prdposwebandroid.PwEngine;
import voucher.VoucherService;

/**
 * The engine stand-in's jobs as the app meets them on an initialized terminal: a message looked up in the
 * load's func.txt, the AUTO CIERRE alarm and Telecarga's check of the terminal manager's server.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {

    private final MainActivityTest app = new MainActivityTest();

    @Before
    public void startInitialized() throws Exception {
        app.freshLibrary();
        app.startInitialized();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void totalsOfAnEmptyBatchSayLoteVacio() throws Exception {
        PwEngine.get().call("RecordStore.deleteStore('rsTrx')");
        app.drawerButton(app.activity.getString(R.string.menu_totales)).performClick();
        app.waitForCard(menuOper_menuTotales.class).click(0);
        for (int i = 0; i < 1500 && !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("LOTE VACIO"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("\nLOTE VACIO", ShadowToast.getTextOfLatestToast());
    }

    /**
     * AUTO CIERRE 23:30 with the clock at 23:29:40: within 25 s the alarm settles the batch (the menu
     * shown meanwhile goes back to idle after 30 s, which would cut the settlement short).
     */
    @Test
    public void autoCierreSettlesTheBatchWhenTheClockReachesItsHour() throws Exception {
        app.swipedSale("1500");
        app.waitForCard(sale_enterAmount.class);
        WMLBrowser.setEnv("set_clock", com.renmevik.wmlsjava.System.datetime().substring(0, 8) + "232940");
        try {
            WMLBrowser.go("$(P)menuSist.wml#updateAutoCierre");
            app.activity.endFragment();
            app.waitForCard(menuSist_updateAutoCierre.class);
            app.type("2330\n");
            app.waitForCard(menuSist_menuCargaManual.class);
            List<String> before = Arrays.asList(PaxDevice.printerDir().list());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
            String printed = SaleCardTest.awaitPrinted(before, "CIERRE AUTOMATICO");
            assertTrue(printed, printed.contains("CIERRE AUTOMATICO") && printed.contains("TOTALES POR TARJETA")
                    && printed.contains("HORA: 23:30"));
        } finally {
            WMLBrowser.setEnv("VWENAL0", "0");
            WMLBrowser.setEnv("set_clock", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
        }
    }

    /** Sales of 1.10 and 4.10 settle as 5.20 in field 63, though their float sum is 5.1999... */
    @Test
    public void settlementSendsTheSalesTotalInWholeCents() throws Exception {
        // The totals count the sales whose symbol is the local currency's, S/ on a terminal (also
        // for the sale whose amount is asked already).
        WMLBrowser.setEnv("PMSCURR", "S/");
        WMLBrowser.setEnv("WASimMoneda", "S/");
        WMLBrowser.setVar("vCurrencySimbol", "S/");
        app.swipedSale("110");
        app.swipedSale("410");
        app.waitForCard(sale_enterAmount.class);
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        app.activity.onCierreClick(null);
        app.waitForCard(cierre_confirmCierre.class).getView().findViewById(R.id.bSi).performClick();
        SaleCardTest.awaitPrinted(before, "CIERRE");
        assertEquals("000000000520", WMLBrowser.getVar("vImpVentaSoles"));
    }

    /** The daily metrics report (metrica's alarm job) is queued with the day it was taken, DTM=yyyy/MM/dd. */
    @Test
    public void metricsReportCarriesItsDate() throws Exception {
        String today = com.renmevik.wmlsjava.System.datetime().substring(0, 8);
        WMLBrowser.go("$(P)metrica.wsc#start()");
        app.activity.endFragment();
        Object report = null;
        for (int i = 0; i < 1500 && !(report instanceof String); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Object rs = PwEngine.get().call("RecordStore.openStore('rsMetricasRE', false)");
            report = PwEngine.get().call("RecordStore.getRecord(" + rs + ", " + PwEngine.get().call("RecordStore.findFirstRecord(" + rs + ")") + ")");
            PwEngine.get().call("RecordStore.closeStore(" + rs + ")");
        }
        assertTrue(String.valueOf(report), String.valueOf(report).contains("DTM=" + today.substring(0, 4) + "/" + today.substring(4, 6) + "/" + today.substring(6) + ";"));
    }

    /** Telecarga loads the terminal manager's page (PMAMURL, here the voucher service) and the manager's request returns to the sale. */
    @Test
    public void telecargaChecksTheManagersServerAndReturnsToTheSale() throws Exception {
        HttpServer server = VoucherService.start(0, Files.createTempDirectory("mam").toFile(), "secret");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mam";
        WMLBrowser.setEnv("PMAMURL", url);
        WMLBrowser.setEnv("PWMAMURL", "");
        try {
            app.drawerButton(app.activity.getString(R.string.menu_telecarga)).performClick();
            for (int i = 0; i < 1500 && !WMLBrowser.getVar("PWMAMURL").equals(url); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("1", WMLBrowser.getVar("WAISCON"));
            assertEquals(url, WMLBrowser.getVar("PWMAMURL"));
            app.waitForCard(sale_enterAmount.class);
        } finally {
            server.stop(0);
        }
    }
}
