/*
 * Supplies the Bluetooth device object to Dagger by calling the module's providesBluetooth, which
 * needs no other dependencies.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.defaultimp.bluetooth.BluetoothCordDeviceImp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PINPadModule_ProvidesBluetoothFactory implements Factory<BluetoothCordDeviceImp> {
  private final PINPadModule module;

  public PINPadModule_ProvidesBluetoothFactory(PINPadModule module) {
    this.module = module;
  }

  @Override
  public BluetoothCordDeviceImp get() {
    return providesBluetooth(module);
  }

  public static PINPadModule_ProvidesBluetoothFactory create(PINPadModule module) {
    return new PINPadModule_ProvidesBluetoothFactory(module);
  }

  public static BluetoothCordDeviceImp providesBluetooth(PINPadModule instance) {
    // Rejects a null from the module with a NullPointerException. Any sharing across requests
    // comes from the DepsScope on the module method, not from this class.
    return Preconditions.checkNotNull(instance.providesBluetooth(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
