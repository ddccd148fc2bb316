/*
 * Dagger factory for Hal.Network. It calls the module method providesNetork, which forwards to the
 * platform contract.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatModuleCommon_ProvidesNetorkFactory implements Factory<Hal.Network> {
  private final PlatModuleCommon module;

  public PlatModuleCommon_ProvidesNetorkFactory(PlatModuleCommon module) {
    this.module = module;
  }

  @Override
  public Hal.Network get() {
    return providesNetork(module);
  }

  public static PlatModuleCommon_ProvidesNetorkFactory create(PlatModuleCommon module) {
    return new PlatModuleCommon_ProvidesNetorkFactory(module);
  }

  public static Hal.Network providesNetork(PlatModuleCommon instance) {
    // Rejects a null network service with a NullPointerException that carries this message.
    return Preconditions.checkNotNull(instance.providesNetork(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
