/*
 * Checks that network state reaches the native side through NetworkCoordinator, using Robolectric
 * shadows of the Wi-Fi, connectivity and settings services. RecordingNative stands in for that
 * side: it keeps every property object and property array in arrival order, and checks that
 * critical sections never nest. Each test registers the coordinator's listeners when it needs
 * broadcasts, sends a broadcast or calls the coordinator, and idles the main looper so the
 * receivers run. It then reads the recorded properties' private fields by reflection. tearDown
 * unregisters the listeners and removes the logging tree.
 */
package com.sylefen.pwhal.common.defaultimp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;
import com.sylefen.pwhal.common.coordinator.NetworkCoordinator;
import com.sylefen.pwhal.common.defaultimp.network.props.Properties;
import com.sylefen.pwhal.pax.a920.NetworkPaxA920Impl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Network status reaches the native side through NetworkCoordinator → NetworkUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {

    /** What the engine receives: every property and every critical section command. */
    private static class RecordingNative implements CoordinatorContract.NativeNetwork {
        /**
         * Properties objects and Properties[] arrays, in arrival order.
         */
        final List<Object> calls = new ArrayList<>();
        /**
         * CS_ENTER adds one and any other command subtracts one. The check after each call keeps
         * the depth at 0 or 1, so a nested enter or an unmatched leave fails at that call.
         */
        int depth;

        @Override
        public void infoCallback(Properties propInfo) {
            calls.add(propInfo);
        }

        @Override
        public void infoCallbackArray(Properties[] prop, int elems) {
            calls.add(prop);
        }

        @Override
        public void setCriticalSection(int state) {
            depth += state == CoordinatorContract.Constants.NetCoordCsCmd.CS_ENTER.ordinal() ? 1 : -1;
            assertTrue(depth == 0 || depth == 1);
        }

        @Override
        public void setJavaObj(Object o) {
        }

        <T> List<T> of(Class<T> type) {
            // Keeps only the recorded calls of the given type, cast and in order.
            List<T> out = new ArrayList<>();
            for (Object c : calls) if (type.isInstance(c)) out.add(type.cast(c));
            return out;
        }
    }

    private Application context;
    private RecordingNative recorder;
    private NetworkCoordinator network;

    @Before
    public void setUp() {
        // A logging tree is planted for the run and uprooted in tearDown.
        Timber.plant(new Timber.DebugTree());
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        recorder = new RecordingNative();
        // The recorder is passed as the native side, so everything the coordinator reports lands
        // in calls.
        network = new NetworkCoordinator(new NetworkPaxA920Impl(context), recorder, "A920");
    }

    @After
    public void tearDown() {
        // Unregistering keeps this test's receivers from handling broadcasts in later tests.
        network.unregisterListeners();
        Timber.uprootAll();
    }

    @Test
    public void wifiStateAndSignalReachTheNativeSide() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        network.registerListeners();

        // Registering reports the Wi-Fi properties at once; the first WifiProperties must carry
        // netType 6.
        assertEquals(6, field(recorder.of(com.sylefen.pwhal.common.defaultimp.network.props.WifiProperties.class).get(0), "netType"));

        // Cleared so that only what the RSSI broadcast causes is checked.
        recorder.calls.clear();
        context.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -60));
        // Broadcast receivers run on the main looper, so it must be idled before reading calls.
        shadowOf(Looper.getMainLooper()).idle();

        Object signal = recorder.of(com.sylefen.pwhal.common.defaultimp.network.props.SignalProperties.class).get(0);
        assertEquals(-60, field(signal, "rssiDbm"));
        // The percent uses the platform's scale of 100 levels, and rssi rescales it to 0–31 with
        // integer division; for example, 50 percent gives 50*31/100 = 15.
        int percent = WifiManager.calculateSignalLevel(-60, 100);
        assertEquals(percent, field(signal, "percent"));
        assertEquals(percent * 31 / 100, field(signal, "rssi"));
        // Every critical section entered while reporting was left again.
        assertEquals(0, recorder.depth);
    }

    @Test
    public void wifiScanListReachesTheNativeSideOnce() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        network.registerListeners();
        ScanResult result = new ScanResult();
        result.SSID = "caja1";
        result.BSSID = "00:11:22:33:44:55";
        result.capabilities = "[WPA2-PSK-CCMP]";
        result.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(result));

        // setScan starts the scan and returns 0.
        assertEquals(0, network.setScan(6, 1));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Two results broadcasts for one scan request must still produce only one list.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        List<Properties[]> lists = recorder.of(Properties[].class);
        assertEquals(1, lists.size());
        assertEquals("caja1", field(lists.get(0)[0], "essid"));
    }

    @Test
    public void activeNetworkAndAirplaneModeAreReported() throws Exception {
        long active = network.getActiveNetwork();
        assertTrue(active == Hal.Network.PWNetworkTypes.None || active == Hal.Network.PWNetworkTypes.WiFi
                || active == Hal.Network.PWNetworkTypes.GPRS);

        // With airplane mode on, getPowerMode(2) returns PM_AIRPLANEON and also reports an
        // AirplaneProperties whose state is 1.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(CoordinatorContract.Constants.NetCoordPower.PM_AIRPLANEON.ordinal(), network.getPowerMode(2));
        Object airplane = recorder.of(com.sylefen.pwhal.common.defaultimp.network.props.AirplaneProperties.class).get(0);
        assertEquals(1, field(airplane, "state"));
        // Only a system app may switch airplane mode.
        assertEquals(CoordinatorContract.Constants.AIRPLANE_NOT_ALLOWED, network.setPowerMode(2, 0));
    }

    @Test
    public void choosingTheNetworkAgainKeepsOnlyTheLastRequest() {
        // The second preference replaces the first, so the connectivity manager holds only one
        // registered callback.
        network.setNetworkPreference(6, 0);
        network.setNetworkPreference(2, 0);

        assertEquals(1, shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkCallbacks().size());
    }

    /**
     * Searches the class and its superclasses, because the field may be declared private in a
     * parent class; it throws NoSuchFieldException when no class in the chain has the field.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
