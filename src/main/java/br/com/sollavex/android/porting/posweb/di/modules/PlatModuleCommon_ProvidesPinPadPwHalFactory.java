/*
 * Dagger factory for CoordinatorContract.PinPadInterface. Each get() calls the module's
 * providesPinPadPwHal through the static helper.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesPinPadPwHalFactory implements Factory<CoordinatorContract.PinPadInterface> {
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesPinPadPwHalFactory(PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public CoordinatorContract.PinPadInterface get() {
    return providesPinPadPwHal(module);
  }

  public static PlatModuleCommon_ProvidesPinPadPwHalFactory create(PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesPinPadPwHalFactory(module);
  }

  public static CoordinatorContract.PinPadInterface providesPinPadPwHal(PlatModuleCommon instance) {
    // A null pin pad implementation from the module becomes a NullPointerException with this
    // message at resolution time.
    return Preconditions.checkNotNull(instance.providesPinPadPwHal(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
