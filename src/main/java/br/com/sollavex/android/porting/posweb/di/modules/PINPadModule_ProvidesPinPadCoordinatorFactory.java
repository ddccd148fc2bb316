/*
 * Supplies the PIN pad coordinator to Dagger. get() resolves four providers in order (native
 * coordinator, device finder, Bluetooth device, PIN pad helper) and passes them to the module
 * method. That method builds the coordinator only on its first call and returns the stored one
 * afterwards.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.bluetooth.BluetoothDeviceDiscover;
import br.com.sollavex.android.porting.posweb.pp.PinpadUtil;

import com.sylefen.pwhal.common.defaultimp.bluetooth.BluetoothCordDeviceImp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PINPadModule_ProvidesPinPadCoordinatorFactory implements Factory<PwBrowserContract.Java2C.PinPadCoordinator> {
  private final PINPadModule module;

  /**
   * A fresh native coordinator from this provider is only taken into the coordinator on the first
   * call.
   */
  private final Provider<PwBrowserContract.Java2C.NativePinPadCoordinator> nativePinPadCoordinatorProvider;

  private final Provider<BluetoothDeviceDiscover> bluetoothDeviceDiscoverProvider;

  private final Provider<BluetoothCordDeviceImp> bluetoothCordDeviceImpProvider;

  /**
   * Each get() also builds a new PinpadUtil from the context through this provider.
   */
  private final Provider<PinpadUtil> pinpadUtilProvider;

  public PINPadModule_ProvidesPinPadCoordinatorFactory(PINPadModule module,
      Provider<PwBrowserContract.Java2C.NativePinPadCoordinator> nativePinPadCoordinatorProvider,
      Provider<BluetoothDeviceDiscover> bluetoothDeviceDiscoverProvider,
      Provider<BluetoothCordDeviceImp> bluetoothCordDeviceImpProvider,
      Provider<PinpadUtil> pinpadUtilProvider) {
    this.module = module;
    this.nativePinPadCoordinatorProvider = nativePinPadCoordinatorProvider;
    this.bluetoothDeviceDiscoverProvider = bluetoothDeviceDiscoverProvider;
    this.bluetoothCordDeviceImpProvider = bluetoothCordDeviceImpProvider;
    this.pinpadUtilProvider = pinpadUtilProvider;
  }

  @Override
  public PwBrowserContract.Java2C.PinPadCoordinator get() {
    // All four providers run on every call, even after the module has stored its coordinator. For
    // example, a second get() still builds a new finder, native coordinator and helper, then
    // returns the first coordinator and drops the new objects. Only the Bluetooth object may be
    // shared, through its DepsScope.
    return providesPinPadCoordinator(module, nativePinPadCoordinatorProvider.get(), bluetoothDeviceDiscoverProvider.get(), bluetoothCordDeviceImpProvider.get(), pinpadUtilProvider.get());
  }

  public static PINPadModule_ProvidesPinPadCoordinatorFactory create(PINPadModule module,
      Provider<PwBrowserContract.Java2C.NativePinPadCoordinator> nativePinPadCoordinatorProvider,
      Provider<BluetoothDeviceDiscover> bluetoothDeviceDiscoverProvider,
      Provider<BluetoothCordDeviceImp> bluetoothCordDeviceImpProvider,
      Provider<PinpadUtil> pinpadUtilProvider) {
    // Makes the same object as the public constructor, with the providers in the same order.
    return new PINPadModule_ProvidesPinPadCoordinatorFactory(module, nativePinPadCoordinatorProvider, bluetoothDeviceDiscoverProvider, bluetoothCordDeviceImpProvider, pinpadUtilProvider);
  }

  public static PwBrowserContract.Java2C.PinPadCoordinator providesPinPadCoordinator(PINPadModule instance,
      PwBrowserContract.Java2C.NativePinPadCoordinator nativePinPadCoordinator,
      BluetoothDeviceDiscover bluetoothDeviceDiscover,
      BluetoothCordDeviceImp bluetoothCordDeviceImp, PinpadUtil pinpadUtil) {
    // The module returns its stored field, which is set whenever it was null, so this null check
    // passes in practice but still guards the contract.
    return Preconditions.checkNotNull(instance.providesPinPadCoordinator(nativePinPadCoordinator, bluetoothDeviceDiscover, bluetoothCordDeviceImp, pinpadUtil), "Cannot return null from a non-@Nullable @Provides method");
  }
}
