/*
 * Dagger factory for Hal.Event. get() delegates to PlatModuleCommon.providesEventDeviceImp via the
 * static helper.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesEventDeviceImpFactory implements Factory<Hal.Event> {
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesEventDeviceImpFactory(PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public Hal.Event get() {
    return providesEventDeviceImp(module);
  }

  public static PlatModuleCommon_ProvidesEventDeviceImpFactory create(PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesEventDeviceImpFactory(module);
  }

  public static Hal.Event providesEventDeviceImp(PlatModuleCommon instance) {
    // A null event implementation from the module triggers a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(instance.providesEventDeviceImp(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
