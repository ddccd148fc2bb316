/*
 * Supplies the smart-card Hal.Smartcard from a PlatModuleCommon to the dependency graph in one of
 * two ways: through a Factory whose get() asks the module on each call, or through a static helper
 * that takes the module directly. Both paths reject a null result with a NullPointerException
 * carrying the fixed message.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesSmartCardCoordinatorFactory
    implements Factory<Hal.Smartcard> {
  /**
   * Fixed at construction, so every get() delegates to this same module instance.
   */
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesSmartCardCoordinatorFactory(PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public Hal.Smartcard get() {
    return Preconditions.checkNotNull(
        module.providesSmartCardCoordinator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PlatModuleCommon_ProvidesSmartCardCoordinatorFactory create(
      PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesSmartCardCoordinatorFactory(module);
  }

  public static Hal.Smartcard providesSmartCardCoordinator(PlatModuleCommon instance) {
    return Preconditions.checkNotNull(
        instance.providesSmartCardCoordinator(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
