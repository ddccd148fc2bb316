/*
 * Supplies the native PIN pad coordinator to Dagger. Each get() asks the module, which returns a
 * new PinPadCoordinatorNative.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PINPadModule_ProvidesNnativePinPadCoordinatorFactory implements Factory<PwBrowserContract.Java2C.NativePinPadCoordinator> {
  private final PINPadModule module;

  public PINPadModule_ProvidesNnativePinPadCoordinatorFactory(PINPadModule module) {
    this.module = module;
  }

  @Override
  public PwBrowserContract.Java2C.NativePinPadCoordinator get() {
    // There is no caching here, so a new native coordinator is made on every request.
    return providesNnativePinPadCoordinator(module);
  }

  public static PINPadModule_ProvidesNnativePinPadCoordinatorFactory create(PINPadModule module) {
    return new PINPadModule_ProvidesNnativePinPadCoordinatorFactory(module);
  }

  public static PwBrowserContract.Java2C.NativePinPadCoordinator providesNnativePinPadCoordinator(PINPadModule instance) {
    // Throws a NullPointerException with this message if the module returns null, so get() never
    // yields null.
    return Preconditions.checkNotNull(instance.providesNnativePinPadCoordinator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
