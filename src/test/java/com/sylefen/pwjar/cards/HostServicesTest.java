package com.sylefen.pwjar.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import com.pax.dal.PaxDevice;
import com.renmevik.SaleCardTest;
import com.renmevik.wmlsjava.WMLBrowser;
import com.sylefen.posweb_app.R;
import com.sylefen.pwjar.scripts.posservFmt;
import com.sylefen.pwjar.scripts.saleFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * The host stand-in's services (table 04 and a service payment), a pre-authorization's follow-up and
 * a request it does not answer, whose stored reversal goes first, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HostServicesTest {

    private final MainActivityTest app = new MainActivityTest();

    @Before
    public void freshLibrary() throws Exception {
        app.freshLibrary();
    }

    @After
    public void stop() throws Exception {
        // Only the unanswered-sale test sets this property, and clearing it keeps it from reaching
        // the next test.
        System.clearProperty("host.noanswer.amount");
        // With services on, the home card is the idle menu instead of the sale's amount.
        WMLBrowser.setEnv("WAIsFuncPosServic", "");
        app.stop();
    }

    @Test
    public void servicePaymentWithoutACardEndsWithItsReceipt() throws Exception {
        app.startInitialized();
        WMLBrowser.setEnv("WAIsFuncPosServic", "1");
        // The printer directory is listed before the payment so that printedSince only returns
        // this payment's receipt.
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        app.drawerButton("Servicios POS").performClick();
        app.waitForCard(posserv_menuEmp.class).click(1);
        // Row 0 is the merchant's code, the company's functions follow.
        app.waitForCard(posserv_menuServ.class).click(1);
        app.waitForCard(posserv_servDescCampoTarj.class);
        // The service's field is typed and ended with Enter, with no card swiped or inserted.
        app.type("12345678\n");
        app.waitForCard(posserv_listaConfirma.class).okClick();
        app.waitForCard(repserv_copiaCliente2.class);
        String printed = SaleCardTest.printedSince(before);
        assertTrue(printed, printed.contains("PAGO DE SERVICIO") && printed.contains("IMPORTE 25.00"));
        // Ending the receipt has to bring the app back to the sale's amount card.
        app.activity.findViewById(R.id.bTerminarVenta).performClick();
        app.waitForCard(sale_enterAmount.class);
    }

    @Test
    public void confirmationOfAPreAuthorizationPrintsItsBrandCardAndId() throws Exception {
        app.startInitialized();
        // The amount card already showing is kept and passed to the two-argument wait, so the wait
        // can tell the pre-authorization's amount card apart from it.
        sale_enterAmount sale = app.waitForCard(sale_enterAmount.class);
        app.drawerButton("Nueva preautorización").performClick();
        app.waitForCard(sale_enterAmount.class, sale);
        app.type("1000\n");
        app.swipe();
        app.waitForCard(repSale_copiaCliente.class);
        // The host's field r48 holds the unique ID that the confirmation asks for and must print.
        String id = WMLBrowser.getVar("r48");
        app.activity.findViewById(R.id.bTerminarVenta).performClick();
        app.waitForCard(sale_enterAmount.class);
        // The snapshot is taken after the first receipt, so the check only sees the confirmation's
        // printouts.
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        app.drawerButton("Confirmación de preautorización").performClick();
        app.waitForCard(sale_enterUniqueID.class);
        app.type(id + "\n");
        app.waitForCard(sale_enterAmount.class);
        app.type("250\n");
        app.waitForCard(repSale_copiaCliente.class);
        String printed = SaleCardTest.printedSince(before);
        assertTrue(printed, printed.contains("CONFIRMACION") && printed.contains("VISA") && printed.contains("************0010")
                && printed.contains("ID UNICO: " + id));
        // (?s) lets . cross line ends, so the row with two six-digit numbers, 1.00, PRE and the ID
        // can be anywhere in the printout.
        assertTrue(printed, printed.matches("(?s).*\\d{6} +\\d{6} +1\\.00 +PRE +" + id + ".*"));
    }

    @Test
    public void unansweredSaleLeavesItsReversalWhichGoesFirst() throws Exception {
        app.startInitialized();
        // The property is set to the amount typed next, 520, so only that sale goes unanswered and
        // the later sale of 150 is answered.
        System.setProperty("host.noanswer.amount", "520");
        app.type("520\n");
        app.swipe();
        app.waitForCard(Tx_reprobada.class);
        // After the failed sale, a reversal ID must be stored.
        assertNotEquals("", WMLBrowser.getVar("WAReversalID"));
        app.waitForCard(Tx_reprobada.class).okClick();
        app.waitForCard(sale_enterAmount.class);
        // The reversal ID must be empty again before the second sale, and that sale must still
        // reach its receipt.
        assertEquals("", WMLBrowser.getVar("WAReversalID"));
        app.type("150\n");
        app.swipe();
        app.waitForCard(repSale_copiaCliente.class);
    }

    @Test
    public void fieldEncryptionKeepsTheWorkingKeyOutOfTheLog() throws Exception {
        app.startInitialized();
        StringBuilder log = new StringBuilder();
        // The tree keeps only the scripts' Console lines.
        Timber.Tree keep = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // The scripts' Console lines; the library call traces are not theirs.
                if (message.startsWith("Console: ")) log.append(message).append('\n');
            }
        };
        Timber.plant(keep);
        String key = "0123456789ABCDEFFEDCBA9876543210";
        // Both script classes get the same call, so each is checked for leaking the key.
        posservFmt.encryptBufferMK_CFB("vOut", "0", key, "4111", "0000000000000000");
        saleFormat.encryptBufferMK_CFB("vOut", "0", key, "4111", "0000000000000000");
        // The tree is removed, so it does not collect lines from later tests.
        Timber.uproot(keep);
        // The key index line shows that console output was captured, so the key's absence below is
        // meaningful.
        assertTrue(log.toString(), log.indexOf("Console: keyIndex: 0") >= 0);
        assertFalse(log.toString(), log.indexOf(key) >= 0);
    }
}
