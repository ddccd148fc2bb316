/*
 * Dagger factory for CoordinatorContract.Contactless. get() obtains the value from
 * PlatModuleCommon.providesNfcCoordinator through a null-checking static helper.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesNfcCoordinatorFactory implements Factory<CoordinatorContract.Contactless> {
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesNfcCoordinatorFactory(PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public CoordinatorContract.Contactless get() {
    return providesNfcCoordinator(module);
  }

  public static PlatModuleCommon_ProvidesNfcCoordinatorFactory create(PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesNfcCoordinatorFactory(module);
  }

  public static CoordinatorContract.Contactless providesNfcCoordinator(PlatModuleCommon instance) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // injection sites never see null.
    return Preconditions.checkNotNull(instance.providesNfcCoordinator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
