/*
 * Supplies the Bluetooth device finder to Dagger: get() resolves shared preferences and passes
 * them to the module, which builds a new BluetoothDeviceDiscover each time.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.bluetooth.BluetoothDeviceDiscover;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PINPadModule_ProvidesLibSharedDeviceResolverFactory implements Factory<BluetoothDeviceDiscover> {
  private final PINPadModule module;

  /**
   * Resolved again on every get(), not once when this object is built.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PINPadModule_ProvidesLibSharedDeviceResolverFactory(PINPadModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public BluetoothDeviceDiscover get() {
    // Builds a new finder on each call. The PIN pad coordinator factory calls this path even when
    // the module then returns its stored coordinator.
    return providesLibSharedDeviceResolver(module, sharedPreferencesProvider.get());
  }

  public static PINPadModule_ProvidesLibSharedDeviceResolverFactory create(PINPadModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PINPadModule_ProvidesLibSharedDeviceResolverFactory(module, sharedPreferencesProvider);
  }

  public static BluetoothDeviceDiscover providesLibSharedDeviceResolver(PINPadModule instance,
      SharedPreferences sharedPreferences) {
    // A null from the module becomes a NullPointerException with this message. The module method
    // always constructs an object, so that case does not arise there.
    return Preconditions.checkNotNull(instance.providesLibSharedDeviceResolver(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
