package com.renmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import br.com.sollavex.android.porting.posweb.Presenter;
import br.com.sollavex.android.porting.posweb.executor.BrowserThreadHandler;
import br.com.sollavex.android.porting.posweb.executor.PWExecutor;
import com.pax.dal.PaxDevice;
import com.renmevik.wmlsjava.WMLBrowser;
import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.cards.MainActivity;
import com.sylefen.pwjar.cards.Pass_Card;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import prdposwebandroid.PwEngine;
import voucher.VoucherService;

/**
 * A sale: at the card prompt (Pass_Card, which polls PINPad.checkSmart) a swiped, inserted or tapped
 * card becomes the sale's card (a debit card asks for its PIN), the host stand-in approves it and the
 * receipt is printed; the batch then gives the reprint and the settlement.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleCardTest {

    public MainActivity activity;
    private ActivityController<MainActivity> controller;

    /**
     * The card prompt left the magnetic reader open: closing the PIN pad closes it. RenmeVik keeps one
     * instance per process: the next test class builds its own, with its own view. The activity ends,
     * so its cards no longer take the PIN pad's broadcasts.
     */
    @After
    public void releaseLibrary() throws Exception {
        endBrowserThread();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Field instance = RenmeVik.class.getDeclaredField("pwLibInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Closes the PIN pad, lifts the card and ends this library's browser thread once its running
     * task is done: the card prompt's poll (Pass_Card and passCard() calling each other) would
     * otherwise go on and show its card in the next test.
     */
    public static void endBrowserThread() throws Exception {
        RenmeVik lib = RenmeVik.getPwLibInstance();
        Field executor = Presenter.class.getDeclaredField("pwExecutor");
        Field handler = BrowserThreadHandler.class.getDeclaredField("handler");
        executor.setAccessible(true);
        handler.setAccessible(true);
        PWExecutor browser = lib == null ? null : (PWExecutor) executor.get(lib.presenter);
        Thread thread = browser == null ? null : ((Handler) handler.get(browser)).getLooper().getThread();
        if (browser != null) browser.quit();
        com.renmevik.wmlsjava.PINPad.close("");
        PaxDevice.remove();
        for (int i = 0; i < 500 && thread != null && thread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(20);
        }
    }

    public Fragment waitForCard(Class<? extends Fragment> card) throws InterruptedException {
        Fragment shown = null;
        for (int i = 0; i < 1500 && !(card.isInstance(shown) && shown.isResumed()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
            Thread.sleep(20);
        }
        assertEquals(card, shown == null ? null : shown.getClass());
        return shown;
    }

    /** Starts the app as the launcher does, on a terminal whose statistics alarm is set. */
    private void start() throws Exception {
        Field instance = RenmeVik.class.getDeclaredField("pwLibInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PwEngine engine = PwEngine.get();
        engine.setVar("VWAL5", "20371231235959");
        engine.setVar("WOLDVER", "1");
        engine.setVar("WANumDigitos", "6");
        // The TMS parameter too: the first idle of the engine's version reloads WANumDigitos from it.
        engine.setVar("PNUMDIG", "6");
        engine.setVar("EXT", "");
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        activity = controller.setup().get();
    }

    /**
     * Starts a terminal initialized with the host stand-in. The first test of the run initializes it
     * from the side menu (Enter on the merchant, password, serial, reference and lote); the engine
     * keeps the terminal's data, so later tests find it initialized.
     */
    public void startInitialized() throws Exception {
        start();
        if (!WMLBrowser.getVar("WASTATUS").equals("7")) {
            waitForCard(com.sylefen.pwjar.cards.vp1_idleConfigurado.class);
            activity.onInicializarClick(null);
            for (Class<? extends Fragment> card : Arrays.asList(com.sylefen.pwjar.cards.ini_comercio.class,
                    com.sylefen.pwjar.cards.menuSist_claveAdm.class, com.sylefen.pwjar.cards.ini_serie.class,
                    com.sylefen.pwjar.cards.ini_referencia.class, com.sylefen.pwjar.cards.ini_lote.class)) {
                waitForCard(card);
                ((EditText) activity.findViewById(R.id.editTextValue1)).append("\n");
            }
        }
    }

    /** Types the keys into the shown card's field, key by key, as the keyboard does. */
    public void type(String keys) {
        for (char key : keys.toCharArray()) {
            ((EditText) activity.findViewById(R.id.editTextValue1)).append(String.valueOf(key));
        }
    }

    /** Types 15.00 on the amount entry and waits for the card prompt. */
    public void enterAmount() throws InterruptedException {
        waitForCard(com.sylefen.pwjar.cards.sale_enterAmount.class);
        type("1500\n");
        waitForCard(Pass_Card.class);
        assertEquals("15.00", WMLBrowser.getVar("vAmountp"));
    }

    /** An initialized terminal sells 15.00 to a swiped card, which the host approves. */
    private void swipedSale() throws Exception {
        startInitialized();
        enterAmount();
        PaxDevice.swipe("", "4761739001010010=29122011143804489", "");
        waitForCard(com.sylefen.pwjar.cards.repSale_copiaCliente.class);
    }

    /** TERMINAR on the client's copy: the sale is kept in the batch and the amount entry comes back. */
    private void endSale() throws InterruptedException {
        activity.findViewById(R.id.bTerminarVenta).performClick();
        waitForCard(com.sylefen.pwjar.cards.sale_enterAmount.class);
    }

    /** Runs the main looper until the printer has printed the text since the given listing; gives what it printed. */
    public static String awaitPrinted(List<String> before, String text) throws Exception {
        for (int i = 0; i < 1500 && !printedSince(before).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return printedSince(before);
    }

    /** What the printer printed since the given listing of its folder. */
    public static String printedSince(List<String> before) throws Exception {
        StringBuilder printed = new StringBuilder();
        for (File f : PaxDevice.printerDir().listFiles((dir, name) -> name.endsWith(".txt") && !before.contains(name))) {
            printed.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return printed.toString();
    }

    @Test
    public void swipedSaleIsApprovedAndItsReceiptPrinted() throws Exception {
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        swipedSale();
        assertEquals("4761739001010010", WMLBrowser.getVar("vCardNumber"));
        assertEquals("M", WMLBrowser.getVar("vCardType"));
        assertEquals("901", WMLBrowser.getVar("vPOSEntryMode"));
        assertEquals("12/29", WMLBrowser.getVar("vExpiration"));

        String printed = printedSince(before);
        assertTrue(printed, printed.contains("VENTA"));
        assertTrue(printed, printed.contains("************0010"));
        assertTrue(printed, printed.matches("(?s).*AP:\\d{6}.*"));
        assertTrue(printed, printed.matches("(?s).*\\b15\\.00\\b.*"));
    }

    @Test
    public void lastApprovedSaleIsReprintedAsACopy() throws Exception {
        swipedSale();
        endSale();
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        activity.onReimpresionClick(null);
        ((com.sylefen.pwjar.cards.menuOper_reimpresion) waitForCard(com.sylefen.pwjar.cards.menuOper_reimpresion.class)).click(0);
        String printed = awaitPrinted(before, "FIRMA");
        assertTrue(printed, printed.contains("<< C O P I A >>"));
        assertTrue(printed, printed.contains("************0010"));
    }

    @Test
    public void settlementPrintsTheBatchTotals() throws Exception {
        swipedSale();
        endSale();
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        activity.onCierreClick(null);
        waitForCard(com.sylefen.pwjar.cards.cierre_confirmCierre.class).getView().findViewById(R.id.bSi).performClick();
        // The settlement prints the sales detail, the totals and its closing receipt, then goes home.
        awaitPrinted(before, "CIERRE");
        waitForCard(com.sylefen.pwjar.cards.sale_enterAmount.class);
        String printed = printedSince(before);
        assertTrue(printed, printed.contains("TOTALES POR TARJETA"));
        assertTrue(printed, printed.matches("(?s).*TOTAL +(?!000)\\d{3} +\\d+\\.\\d\\d.*"));
    }

    /**
     * With VOUCHER DIGITAL (WAPRINT 0) the sale's receipt reaches no paper: the client's copy card
     * builds it into the voucher image. Correo, the customer's address and SÍ post it to the voucher
     * service (the stand-in, which the four QA settings point at), which stores it.
     */
    @Test
    public void digitalVoucherSaleBuildsTheReceiptImageWithoutPrintingAndCorreoPostsIt() throws Exception {
        startInitialized();
        WMLBrowser.setEnv("WAPRINT", "0");
        File folder = Files.createTempDirectory("vouchers").toFile();
        com.sun.net.httpserver.HttpServer service = VoucherService.start(0, folder, "secret");
        String url = "http://127.0.0.1:" + service.getAddress().getPort() + "/";
        WMLBrowser.setEnv("WAVDURL", url + "voucher");
        WMLBrowser.setEnv("WAVDURLR", url + "report");
        WMLBrowser.setEnv("WAVDURLTOKEN", url + "token");
        WMLBrowser.setEnv("WAVDAUTH", "secret");
        try {
            enterAmount();
            List<String> before = Arrays.asList(PaxDevice.printerDir().list());
            PaxDevice.swipe("", "4761739001010010=29122011143804489", "");
            waitForCard(com.sylefen.pwjar.cards.repSale_copiaCliente.class);
            assertEquals("", printedSince(before));
            byte[] png = Base64.decode(MainActivity.VDCom, Base64.DEFAULT);
            Bitmap voucher = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(384 + 8, voucher.getWidth());
            assertEquals(MainActivity.VDComBmp.getHeight(), voucher.getHeight());
            activity.findViewById(R.id.bCorreo).performClick();
            waitForCard(com.sylefen.pwjar.cards.correo_input.class);
            type("cliente@example.com\n");
            waitForCard(com.sylefen.pwjar.cards.correo_confirm.class).getView().findViewById(R.id.bSi).performClick();
            waitForCard(com.sylefen.pwjar.cards.sale_enterAmount.class);
        } finally {
            WMLBrowser.setEnv("WAPRINT", "1");
            activity.setVoucherType("");
            service.stop(0);
        }
        String json = new String(Files.readAllBytes(new File(folder, "1-voucher.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"email\":\"cliente@example.com\""));
        assertTrue(json, json.contains("\"amount\":\"15.00\""));
        assertTrue(json, json.contains("\"brand\":\"visa\""));
    }

    /**
     * Initialization downloads the host's EMV tables into the PIN pad; a chip card is then read
     * through its get card and go on chip, and the sale ends approved.
     */
    @Test
    public void chipCardIsReadThroughThePinPadOnceTheTablesAreLoaded() throws Exception {
        startInitialized();
        enterAmount();
        assertEquals("0203010302", WMLBrowser.getVar("WAEmvAidList" + WMLBrowser.getVarFromEnv("WACOMMID", WMLBrowser.getVar("WAComercio"))));
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        PaxDevice.insert(PaxDevice.chipCard("A0000000031010", "4761739001010010=29122011143804489"));
        waitForCard(com.sylefen.pwjar.cards.repSale_copiaCliente.class);
        assertEquals("03", WMLBrowser.getVar("PPCardType"));
        assertEquals("051", WMLBrowser.getVar("vPOSEntryMode"));
        assertEquals("A0000000031010", WMLBrowser.getVar("vAID"));
        String printed = printedSince(before);
        assertTrue(printed, printed.contains("AID: A0000000031010"));
        assertTrue(printed, printed.contains("CAP:CHIP"));
    }

    /**
     * A debit card (service code 120) asks for the PIN on the PIN pad; the request to the host carries
     * its block (field 52), made under the terminal's DUKPT key with its KSN (field 53).
     */
    @Test
    public void debitSwipeAsksForThePinAndTheHostGetsItsBlock() throws Exception {
        startInitialized();
        enterAmount();
        PaxDevice.swipe("B4761739001010010^VISA/DEBIT^29121201143804489", "4761739001010010=29121201143804489", "");
        waitForCard(com.sylefen.pwjar.cards.ingrese_clave.class);
        PaxDevice.enterPin("1234");
        waitForCard(com.sylefen.pwjar.cards.repSale_copiaCliente.class);
        // ISO 9564 format 0: 04 1234 FF… XOR the 12 PAN digits before the check digit.
        assertEquals("041223c6ffefeffe", com.pelnevo.DukptDemoApp.decryptPin(WMLBrowser.getVar("f52"),
                "6AC292FAA1315B4D858AB3A3D7D5933A", WMLBrowser.getVar("f53")));
    }

    /** A contactless card on the reader is read at the card prompt by the PIN pad's get card; the sale ends with its receipt. */
    @Test
    public void contactlessCardIsReadAndItsReceiptPrinted() throws Exception {
        startInitialized();
        enterAmount();
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        PaxDevice.tap("04A1B2C3", PaxDevice.chipCard("A0000000031010", "4761739001010010=29122011143804489"));
        waitForCard(com.sylefen.pwjar.cards.repSale_copiaCliente.class);
        assertEquals("06", WMLBrowser.getVar("PPCardType"));
        String printed = printedSince(before);
        assertTrue(printed, printed.contains("CAP:CTLS"));
    }
}
