/*
 * Drives BluetoothCordDeviceImp against Robolectric's shadow Bluetooth adapter. The link's
 * listener records each alert type it raises, in order, with -1 marking a stop. setUp turns the
 * adapter on and captures what the link passes to its registration callback. The tests then check
 * open, write, timed read and double close, plus the failures with no address set and with the
 * adapter off.
 */
package com.sylefen.pwhal.common.defaultimp.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The serial link to a Bluetooth PIN pad.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCordDeviceImpTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private BluetoothAdapter adapter;
    /**
     * The object the link hands to the registration callback given in its constructor.
     */
    private Object registered;
    /**
     * Alert types in the order raised; -1 stands for onStopBluetoothAlert.
     */
    private final List<Integer> alerts = new ArrayList<>();
    private BluetoothCordDeviceImp link;

    @Before
    public void setUp() {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        link = new BluetoothCordDeviceImp(adapter, o -> registered = o);
        link.setBluetoothListener(new CoordinatorContract.BluetoothListener() {
            @Override
            public void onStartBluetoothAlert(int type, int title, int message) {
                alerts.add(type);
            }

            @Override
            public void onStopBluetoothAlert() {
                alerts.add(-1);
            }
        });
    }

    @Test
    public void openAndWriteThroughTheLink() {
        // The constructor registers the link itself.
        assertSame(link, registered);
        link.setBluetoothAdress(ADDRESS);

        long handle = link.open((byte) 0, "");
        assertTrue(handle > 0);
        // A successful open shows the create dialog and then stops it, so exactly those two
        // entries appear.
        assertEquals(Arrays.asList(CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_CREATE.ordinal(), -1), alerts);

        // write returns the number of bytes sent, here all 3.
        assertEquals(3, link.write(handle, new byte[]{0x02, 'O', 'K'}, 3));
        // Nothing came back from the PIN pad within the wait.
        assertEquals(0, link.readEx(handle, new byte[8], 8, 50));
        // The first close returns 0; the second returns -1 because the handle is no longer open.
        assertEquals(0, link.close(handle));
        assertEquals(-1, link.close(handle));
    }

    @Test
    public void openWithoutPairedAddressRaisesTheNotFoundAlert() {
        // With no address set and none passed, open fails with -1 and raises only the
        // no-PIN-pad-found alert.
        assertEquals(-1, link.open((byte) 0, ""));
        assertEquals(Arrays.asList(CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_NO_PP_FOUND.ordinal()), alerts);

        // Once the adapter is off, isEnable reports 0, and open fails even with an address,
        // raising the error alert as the second entry.
        shadowOf(adapter).setEnabled(false);
        assertEquals(0, link.isEnable());
        assertEquals(-1, link.open((byte) 0, ADDRESS));
        assertEquals(CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_ERR.ordinal(), (int) alerts.get(1));
    }
}
