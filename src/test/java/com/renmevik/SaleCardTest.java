package com.renmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import prdposwebandroid.PwEngine;

/**
 * A sale: at the card prompt (Pass_Card, which polls PINPad.checkSmart) a swiped card becomes the
 * sale's card, the host stand-in approves it and the receipt is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleCardTest {

    private MainActivity activity;

    /**
     * The card prompt left the magnetic reader open: closing the PIN pad closes it. RenmeVik keeps one
     * instance per process: the next test class builds its own, with its own view.
     */
    @After
    public void releaseLibrary() throws Exception {
        com.renmevik.wmlsjava.PINPad.close("");
        Field instance = RenmeVik.class.getDeclaredField("pwLibInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Fragment waitForCard(Class<? extends Fragment> card) throws InterruptedException {
        Fragment shown = null;
        for (int i = 0; i < 500 && !(card.isInstance(shown) && shown.isResumed()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
            Thread.sleep(20);
        }
        assertEquals(card, shown == null ? null : shown.getClass());
        return shown;
    }

    @Test
    public void swipedSaleIsApprovedAndItsReceiptPrinted() throws Exception {
        Field instance = RenmeVik.class.getDeclaredField("pwLibInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // An initialized terminal whose statistics alarm is set: the home screen is the amount entry.
        PwEngine engine = PwEngine.get();
        engine.setVar("VWAL5", "20371231235959");
        engine.setVar("WOLDVER", "1");
        engine.setVar("WASTATUS", "7");
        engine.setVar("WANumDigitos", "6");
        engine.setVar("EXT", "");
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitForCard(com.sylefen.pwjar.cards.sale_enterAmount.class);
        EditText field = activity.findViewById(R.id.editTextValue1);
        for (char key : "1500\n".toCharArray()) {
            field.append(String.valueOf(key));
        }
        waitForCard(Pass_Card.class);
        assertEquals("15.00", WMLBrowser.getVar("vAmountp"));

        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        PaxDevice.swipe("", "4761739001010010=29122011143804489", "");
        // The host stand-in approves: the receipt is printed and the client's copy is offered.
        waitForCard(com.sylefen.pwjar.cards.repSale_copiaCliente.class);
        assertEquals("4761739001010010", WMLBrowser.getVar("vCardNumber"));
        assertEquals("M", WMLBrowser.getVar("vCardType"));
        assertEquals("901", WMLBrowser.getVar("vPOSEntryMode"));
        assertEquals("12/29", WMLBrowser.getVar("vExpiration"));

        StringBuilder printed = new StringBuilder();
        for (File f : PaxDevice.printerDir().listFiles((dir, name) -> name.endsWith(".txt") && !before.contains(name))) {
            printed.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(printed.toString(), printed.toString().contains("VENTA"));
        assertTrue(printed.toString(), printed.toString().contains("************0010"));
        assertTrue(printed.toString(), printed.toString().matches("(?s).*AP:\\d{6}.*"));
        assertTrue(printed.toString(), printed.toString().matches("(?s).*\\b15\\.00\\b.*"));
    }
}
