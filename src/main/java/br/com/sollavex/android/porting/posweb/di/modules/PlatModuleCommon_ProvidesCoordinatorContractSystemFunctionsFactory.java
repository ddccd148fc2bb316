/*
 * Dagger factory for CoordinatorContract.SystemFunctions. Each get() calls
 * PlatModuleCommon.providesCoordinatorContractSystemFunctions through the static helper, which
 * fails fast on null.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesCoordinatorContractSystemFunctionsFactory implements Factory<CoordinatorContract.SystemFunctions> {
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesCoordinatorContractSystemFunctionsFactory(
      PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public CoordinatorContract.SystemFunctions get() {
    return providesCoordinatorContractSystemFunctions(module);
  }

  public static PlatModuleCommon_ProvidesCoordinatorContractSystemFunctionsFactory create(
      PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesCoordinatorContractSystemFunctionsFactory(module);
  }

  public static CoordinatorContract.SystemFunctions providesCoordinatorContractSystemFunctions(
      PlatModuleCommon instance) {
    // If the module, and through it PlatModuleContract, returns null, checkNotNull throws a
    // NullPointerException with this message before the value is injected.
    return Preconditions.checkNotNull(instance.providesCoordinatorContractSystemFunctions(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
