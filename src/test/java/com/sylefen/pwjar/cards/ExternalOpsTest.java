package com.sylefen.pwjar.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pax.dal.PaxDevice;
import com.renmevik.SaleCardTest;
import com.renmevik.wmlsjava.WMLBrowser;
import com.sylefen.pwjar.fragments.FragmentInput;
import com.sylefen.posweb_app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * A sale in the foreign currency, and the external operations that print: EXTOP 21 the sales
 * detail, EXTOP 30 the caller's invoice. The app is started as MainActivityTest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalOpsTest {

    private final MainActivityTest app = new MainActivityTest();

    @Before
    public void fresh() throws Exception {
        app.freshLibrary();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** Waits until the app finishes and gives the result that goes back to the caller. */
    private String resultToTheCaller() throws InterruptedException {
        app.waitForFinish();
        assertTrue("the activity did not finish", app.activity.isFinishing());
        return shadowOf(app.activity).getResultIntent().getDataString();
    }

    /** Deletes the three characters an input card is prefilled with and types the text, then Enter. */
    private void typeOver(Class<? extends FragmentInput> card, String text) throws InterruptedException {
        EditText field = app.waitForCard(card).view.findViewById(R.id.editTextValue1);
        field.requestFocus();
        for (int i = 0; i < 3; i++) {
            app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        app.type(text + "\n");
    }

    @Test
    public void foreignCurrencySaleGoesOutIn840AndIsListedInTheSalesDetail() throws Exception {
        app.startInitialized();
        // CONFIGURACION COMERCIO: TIPO MONEDA USD, then MULTIMONEDA; CODIGO MONEDA EXTRANJERA 840
        // and SIMBOLO MONEDA EXTRANJERA US$ (prefilled with table 01's 604 and PEN).
        WMLBrowser.go("$(P)menuSist.wml#menuConfigComercio");
        app.activity.endFragment();
        for (int tipo = 1; tipo <= 2; tipo++) {
            app.waitForCard(menuSist_menuConfigComercio.class).click(27);
            app.waitForCard(cfgComercio_changeTipoMoneda.class).click(tipo);
        }
        app.waitForCard(menuSist_menuConfigComercio.class).click(20);
        typeOver(cfgComercio_changeCodMonedaEx.class, "840");
        app.waitForCard(menuSist_menuConfigComercio.class).click(22);
        typeOver(cfgComercio_changeSimMonedaEx.class, "US$");
        app.waitForCard(menuSist_menuConfigComercio.class);
        WMLBrowser.go("$(PUIDLE)");
        app.activity.endFragment();
        app.waitForCard(sale_enterCurrency.class).click(1);
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        app.swipedSale("1500");
        assertEquals("840", WMLBrowser.getVar("f49"));
        assertTrue(SaleCardTest.awaitPrinted(before, "US$ 1.50").contains("US$ 1.50"));
        app.waitForCard(sale_enterCurrency.class);
        app.activity.onDetVentasClick(null);
        app.waitForCard(print_detalles.class).bSi.performClick();
        String listed = "TOTAL   1 US$         1.50";
        assertTrue(SaleCardTest.awaitPrinted(before, listed).contains(listed));
    }

    @Test
    public void extop21PrintsTheSalesDetailAndAnswers00() throws Exception {
        app.startInitialized();
        app.swipedSale("1500");
        app.waitForCard(sale_enterAmount.class);
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        app.controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("PWRIPARAMS", "EXTOP=21&EXTCALLER=ecr"));
        assertEquals("posweb://response/?EXTCALLER=niubiz&EXTRES=00", resultToTheCaller());
        String detail = SaleCardTest.awaitPrinted(before, "0001 V ******0010B");
        assertTrue(detail, detail.contains("DETALLE VENTAS") && detail.contains("0001 V ******0010B"));
    }

    @Test
    public void extop30PrintsTheCallersInvoiceAndAnswers00() throws Exception {
        String png = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAICAAAAADVHSBLAAAAFUlEQVR42mNgYPj/nzTMgC7GQAUzAPB4P8E8Mq5EAAAAAElFTkSuQmCC";
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        app.start(new Intent(Intent.ACTION_MAIN).putExtra("PWRIPARAMS", "EXTOP=30&EXTCALLER=ecr&EXTHEAD=" + png
                + "&EXTBODY=FACTURA F001-00000123\nTOTAL S/ 1.50&EXTTAIL=" + png));
        assertEquals("posweb://response/?EXTCALLER=niubiz&EXTRES=00", resultToTheCaller());
        String printed = SaleCardTest.awaitPrinted(before, "TOTAL S/ 1.50");
        assertTrue(printed, printed.contains("FACTURA F001-00000123\nTOTAL S/ 1.50"));
        // The head image, the invoice's lines, the tail image and the paper feed: four printouts.
        assertEquals(printed, 4, printed.split("\\[image ").length - 1);
    }
}
