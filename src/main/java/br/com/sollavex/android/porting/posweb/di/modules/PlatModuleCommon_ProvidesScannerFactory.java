/*
 * Dagger factory for Hal.Scanner. get() forwards to the module's providesScanner via the
 * null-checking static helper.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesScannerFactory implements Factory<Hal.Scanner> {
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesScannerFactory(PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public Hal.Scanner get() {
    return providesScanner(module);
  }

  public static PlatModuleCommon_ProvidesScannerFactory create(PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesScannerFactory(module);
  }

  public static Hal.Scanner providesScanner(PlatModuleCommon instance) {
    // A null scanner from the module triggers a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.providesScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
