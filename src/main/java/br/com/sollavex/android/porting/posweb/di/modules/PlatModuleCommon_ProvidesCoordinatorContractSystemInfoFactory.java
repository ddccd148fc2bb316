/*
 * Dagger factory for CoordinatorContract.SystemInfo. get() forwards to the module's
 * providesCoordinatorContractSystemInfo through a static helper that rejects null.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesCoordinatorContractSystemInfoFactory implements Factory<CoordinatorContract.SystemInfo> {
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesCoordinatorContractSystemInfoFactory(PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public CoordinatorContract.SystemInfo get() {
    return providesCoordinatorContractSystemInfo(module);
  }

  public static PlatModuleCommon_ProvidesCoordinatorContractSystemInfoFactory create(
      PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesCoordinatorContractSystemInfoFactory(module);
  }

  public static CoordinatorContract.SystemInfo providesCoordinatorContractSystemInfo(
      PlatModuleCommon instance) {
    // Throws a NullPointerException with this message when the module yields null, so the failure
    // surfaces at resolution rather than at first use.
    return Preconditions.checkNotNull(instance.providesCoordinatorContractSystemInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
