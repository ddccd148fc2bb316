/*
 * Builds PinPadCoordinator through PINPadModule, using Robolectric's Bluetooth adapter with one
 * bonded device named D200. It also uses a private SharedPreferences file and a native side that
 * records setJavaObj and releaseConnection. Tests read the paired list and the chosen device back
 * from preferences. One test opens a connection to check that cancelOperation(27) is handled only
 * while connecting. Another runs card selection on a separate thread, because the dialog path
 * blocks until a choice is made through the main looper.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.defaultimp.bluetooth.BluetoothCordDeviceImp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The engine's PIN-pad coordinator as PINPadModule builds it. */
@RunWith(RobolectricTestRunner.class)
public class PinPadCoordinatorTest {

    /**
     * Listed entries are the device name, a space and its address, the same text the preferences
     * keep under PWD200ADDR.
     */
    private static final String D200 = "D200 AA:BB:CC:DD:EE:FF";
    /**
     * Native calls in the order they happen.
     */
    private final List<String> nativeCalls = new ArrayList<>();
    private final List<String> alerts = new ArrayList<>();
    private SharedPreferences preferences;
    private BluetoothCordDeviceImp bluetooth;
    private PinPadCoordinator coordinator;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setName("D200");
        // Each test starts with this single bonded device unless it sets the list again.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        preferences = context.getSharedPreferences("pinpad-test", Context.MODE_PRIVATE);
        PINPadModule module = new PINPadModule();
        bluetooth = module.providesBluetooth();
        // Resolver, Bluetooth and util all come from the module's own providers; only the native
        // interface is replaced by a recorder.
        coordinator = (PinPadCoordinator) module.providesPinPadCoordinator(new PwBrowserContract.Java2C.NativePinPadCoordinator() {
            @Override public void setJavaObj(Object obj) { nativeCalls.add("setJavaObj"); }
            @Override public void releaseConnection() { nativeCalls.add("releaseConnection"); }
        }, module.providesLibSharedDeviceResolver(preferences), bluetooth, module.providesPinpadUtil(context));
    }

    @Test
    public void pairedPinPadIsListedAndTheChosenOneKept() {
        assertEquals(Collections.singletonList(D200), coordinator.getPairedDevices());
        // Reading the paired list has already stored the only device as the chosen one, before any
        // setBTDevice.
        assertEquals(D200, preferences.getString("PWD200ADDR", ""));

        coordinator.setBTDevice(D200);

        assertEquals(D200, preferences.getString("PWD200ADDR", ""));
        // Choosing the already stored device still registers the coordinator with native code and
        // then drops the connection, in that order.
        assertEquals(List.of("setJavaObj", "releaseConnection"), nativeCalls);
        assertEquals(0, coordinator.reConnect());
    }

    @Test
    public void chosenPinPadStaysChosenWhenThePairedListIsReadAgain() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(
                adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"), adapter.getRemoteDevice("11:22:33:44:55:66"))));
        // A bare address is chosen here, not the name-and-address form the list returns.
        coordinator.setBTDevice("11:22:33:44:55:66");

        assertEquals(2, coordinator.getPairedDevices().size());

        // Reading the list again keeps the explicit choice instead of replacing it with a listed
        // entry.
        assertEquals("11:22:33:44:55:66", preferences.getString("PWD200ADDR", ""));
    }

    @Test
    public void cancelKeyDropsTheConnectionOnlyWhileConnecting() {
        // -1 means the alert callback never saw the connecting dialog; 1 or 0 records
        // cancelOperation's answer from inside it.
        final AtomicInteger handledWhileConnecting = new AtomicInteger(-1);
        coordinator.setBluetoothListener(new CoordinatorContract.BluetoothListener() {
            @Override
            public void onStartBluetoothAlert(int type, int title, int message) {
                alerts.add("start" + type);
                // Cancels only when the ICC_DIALOG_CREATE alert starts, which happens while open
                // is in progress.
                if (type == CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_CREATE.ordinal()) {
                    handledWhileConnecting.set(coordinator.cancelOperation(27) ? 1 : 0);
                }
            }

            @Override
            public void onStopBluetoothAlert() {
                alerts.add("stop");
            }
        });
        // With no connection under way, the cancel key is not handled.
        assertFalse(coordinator.cancelOperation(27));

        // The assertions right after rely on open running the alert callbacks before it returns.
        bluetooth.open((byte) 0, "AA:BB:CC:DD:EE:FF");

        assertEquals(1, handledWhileConnecting.get());
        assertTrue(nativeCalls.contains("releaseConnection"));
        assertTrue(alerts.contains("stop"));
        // Once the attempt is cancelled, the key is again not handled.
        assertFalse(coordinator.cancelOperation(27));
    }

    @Test
    public void cardSelectionDialogReturnsTheChosenOption() throws Exception {
        AtomicInteger chosen = new AtomicInteger(Integer.MIN_VALUE);
        // selectCard blocks its caller until an option is picked, so it runs off the test thread.
        Thread browserThread = new Thread(() -> chosen.set(coordinator.selectCard("VISA;MASTER", 2, "Escolha o cartao")));
        browserThread.start();
        Dialog dialog = null;
        // Up to 1500 rounds of idling the main looper and sleeping 10 ms, about 15 seconds, until
        // the dialog appears.
        for (int i = 0; i < 1500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog == null) Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = (RecyclerView) findRecycler(dialog.getWindow().getDecorView());
        // The RecyclerView has no child views until it is measured and laid out; 480x800 leaves
        // room for both options.
        options.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 480, 800);
        // Child 1 is the second entry of "VISA;MASTER", so index 1 is what selectCard should
        // return.
        TextView master = (TextView) options.getChildAt(1).findViewById(com.sylefen.pwhal.common.R.id.tvOption);
        assertEquals("MASTER", master.getText().toString());

        master.performClick();
        // The join waits at most 5 seconds; idling afterwards lets the toast posted for the choice
        // show.
        browserThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, chosen.get());
        assertEquals("Selecionado: MASTER", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleCardIsSelectedWithoutADialog() {
        // A single option comes back as index 0 with no dialog; an empty list with count 0 gives
        // -40.
        assertEquals(0, coordinator.selectCard("VISA", 1, "Escolha o cartao"));
        assertEquals(-40, coordinator.selectCard("", 0, "Escolha o cartao"));
        // confirmCard returns 1 and shows the card name in a toast.
        assertEquals(1, coordinator.confirmCard("VISA CREDITO"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Selecionado: VISA CREDITO", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search of the view tree that returns the first RecyclerView found, or null.
     */
    private static View findRecycler(View view) {
        if (view instanceof RecyclerView) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
