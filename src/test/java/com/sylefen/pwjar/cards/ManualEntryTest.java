package com.sylefen.pwjar.cards;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pax.dal.PaxDevice;
import com.renmevik.SaleCardTest;
import com.sylefen.posweb_app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A card number typed on the terminal: the card prompt (Insert_Card) is touched, as the PIN pad's screen is. */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {

    private final MainActivityTest app = new MainActivityTest();

    @Before
    public void freshLibrary() throws Exception {
        app.freshLibrary();
    }

    @After
    public void stop() {
        app.stop();
    }

    private void type(String keys) {
        EditText field = app.activity.findViewById(R.id.editTextValue1);
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    @Test
    public void touchedCardPromptTakesATypedCardNumberAndPrintsTheSale() throws Exception {
        List<String> before = Arrays.asList(PaxDevice.printerDir().list());
        app.startInitialized();
        // 0.50 is under table 02's contactless limit (1.00): the card prompt is Insert_Card.
        type("050\n");
        Insert_Card prompt = app.waitForCard(Insert_Card.class);
        long now = SystemClock.uptimeMillis();
        prompt.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitForCard(card_enterPan.class);
        type("4761739001010010\n");
        app.waitForCard(card_enterExpirationDate.class);
        type("1229\n");
        app.waitForCard(repSale_copiaCliente.class);
        String printed = SaleCardTest.awaitPrinted(before, "CAP:TECLADO");
        assertTrue(printed, printed.contains("************0010") && printed.contains(" 0.50 ") && printed.contains("CAP:TECLADO"));
    }
}
