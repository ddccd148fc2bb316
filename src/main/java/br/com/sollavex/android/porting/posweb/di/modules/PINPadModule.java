/*
 * Wires the PIN pad side: a Bluetooth device finder backed by shared preferences, a native
 * coordinator, a Bluetooth device object, and a PIN pad helper built from the context. All four
 * feed providesPinPadCoordinator, which builds the coordinator on its first call and stores it in
 * this module.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.bluetooth.BluetoothDeviceDiscover;
import br.com.sollavex.android.porting.posweb.components.java2c.PinPadCoordinator;
import br.com.sollavex.android.porting.posweb.components.java2c.PinPadCoordinatorNative;
import br.com.sollavex.android.porting.posweb.di.scopes.DepsScope;
import br.com.sollavex.android.porting.posweb.pp.PinpadUtil;

import com.sylefen.pwhal.common.coordinator.NativeBluetoothImp;
import com.sylefen.pwhal.common.defaultimp.bluetooth.BluetoothCordDeviceImp;

import dagger.Provides;

@dagger.Module
public class PINPadModule {
    /**
     * Starts null and is set on the first providesPinPadCoordinator call. From then on every call
     * on this module instance returns this same object.
     */
    private PinPadCoordinator pinPadCoordinator;

    @Provides
    public BluetoothDeviceDiscover providesLibSharedDeviceResolver(SharedPreferences sharedPreferences) {
        return new BluetoothDeviceDiscover(sharedPreferences);
    }

    @Provides
    public PwBrowserContract.Java2C.NativePinPadCoordinator providesNnativePinPadCoordinator() {
        return new PinPadCoordinatorNative();
    }

    /**
     * Scoped with DepsScope, so a component of that scope keeps one Bluetooth device object
     * instead of calling this method on every request.
     */
    @DepsScope
    @Provides
    public BluetoothCordDeviceImp providesBluetooth() {
        // BluetoothAdapter.getDefaultAdapter() returns null on a device without Bluetooth, and
        // that null is passed as is into BluetoothCordDeviceImp.
        return new BluetoothCordDeviceImp(
                BluetoothAdapter.getDefaultAdapter(),
                new NativeBluetoothImp());
    }

    @Provides
    public PinpadUtil providesPinpadUtil(Context mContext){
        return new PinpadUtil(mContext);
    }

    // The coordinator is created once and reused by later requests
    @Provides
    public PwBrowserContract.Java2C.PinPadCoordinator providesPinPadCoordinator(
            PwBrowserContract.Java2C.NativePinPadCoordinator nativePinPadCoordinator,
            BluetoothDeviceDiscover bluetoothDeviceDiscover,
            BluetoothCordDeviceImp bluetoothCordDeviceImp,
            PinpadUtil pinpadUtil
    ) {

        // On later calls the arguments are not used: the coordinator keeps the native coordinator,
        // Bluetooth objects and helper from its first call.
        if (pinPadCoordinator == null) {
            pinPadCoordinator = new PinPadCoordinator(
                    nativePinPadCoordinator,
                    bluetoothCordDeviceImp,
                    bluetoothDeviceDiscover,
                    pinpadUtil
            );
        }
        return pinPadCoordinator;
    }

}
