package com.sylefen.pwjar.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.pax.dal.PaxDevice;
import com.renmevik.SaleCardTest;
import com.renmevik.wmlsjava.WMLBrowser;
import com.sylefen.posweb_app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * What initialization takes from the host stand-in: table 02's installments and contactless limit,
 * the national BINs of the settings, and the working keys with which the PIN pad encrypts the card
 * number and makes the MAC.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTablesTest {

    private final SaleCardTest sale = new SaleCardTest();

    @After
    public void stop() throws Exception {
        WMLBrowser.setEnv("WAIsFuncVentaCuota", "0");
        WMLBrowser.setEnv("WAIsCuotasComp", "0");
        sale.releaseLibrary();
    }

    /** HABILITAR CUOTAS and CUOTAS COMP on: a swiped Visa sale of 6.00 in 3 installments of 2.00. */
    @Test
    public void swipedSaleAsksForInstallmentsAndPrintsTheInstallmentAmount() throws Exception {
        sale.startInitialized();
        sale.waitForCard(sale_enterAmount.class);
        WMLBrowser.setEnv("WAIsFuncVentaCuota", "1");
        WMLBrowser.setEnv("WAIsCuotasComp", "1");
        sale.type("600\n");
        sale.waitForCard(Pass_Card.class);
        PaxDevice.swipe("", "4761739001010010=29122011143804489", "");
        sale.waitForCard(sale_enterShare.class).getView().findViewById(R.id.bSi).performClick();
        sale.waitForCard(sale_enterNumShare.class);
        sale.type("3\n");
        sale.waitForCard(repSale_copiaCliente.class);
        assertTrue(WMLBrowser.getVar("vCuotasPrinter"), WMLBrowser.getVar("vCuotasPrinter").matches("CUOTAS:03 +CUOTA APROXIMADA:2\\.00"));
    }

    /**
     * A keyed card (a touch on Insert_Card, the get card of a sale under the contactless limit) is
     * printed as typed and goes out in f2, which the host decrypts.
     */
    @Test
    public void keyedSaleIsPrintedAndSendsTheCardNumberEncryptedWithAMac() throws Exception {
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        sale.startInitialized();
        sale.waitForCard(sale_enterAmount.class);
        sale.type("50\n");
        long now = SystemClock.uptimeMillis();
        sale.waitForCard(Insert_Card.class).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sale.waitForCard(card_enterPan.class);
        PrintStream out = System.out;
        ByteArrayOutputStream host = new ByteArrayOutputStream();
        System.setOut(new PrintStream(host, true));
        try {
            sale.type("4761739001010010\n");
            sale.waitForCard(card_enterExpirationDate.class);
            sale.type("1229\n");
            sale.waitForCard(repSale_copiaCliente.class);
        } finally {
            System.setOut(out);
        }
        assertNotEquals("4761739001010010", WMLBrowser.getVar("f2"));
        assertEquals(16, WMLBrowser.getVar("f64").length());
        assertTrue(host.toString(), host.toString().contains(" f2 card 4761739001010010, MAC ok"));
        String printed = SaleCardTest.awaitPrinted(before, "CAP:TECLADO");
        assertTrue(printed, printed.contains("************0010") && printed.contains(" 0.50 "));
    }
}
