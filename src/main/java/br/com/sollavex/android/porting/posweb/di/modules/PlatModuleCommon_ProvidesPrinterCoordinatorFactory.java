/*
 * Dagger factory for Hal.Printer. get() delegates to PlatModuleCommon.providesPrinterCoordinator
 * through a static helper that rejects null.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesPrinterCoordinatorFactory implements Factory<Hal.Printer> {
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesPrinterCoordinatorFactory(PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public Hal.Printer get() {
    return providesPrinterCoordinator(module);
  }

  public static PlatModuleCommon_ProvidesPrinterCoordinatorFactory create(PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesPrinterCoordinatorFactory(module);
  }

  public static Hal.Printer providesPrinterCoordinator(PlatModuleCommon instance) {
    // Throws a NullPointerException with this message when the module returns null instead of a
    // printer.
    return Preconditions.checkNotNull(instance.providesPrinterCoordinator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
