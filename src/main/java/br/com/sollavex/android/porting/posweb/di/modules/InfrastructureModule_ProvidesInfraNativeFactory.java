/*
 * Dagger factory that supplies the native infrastructure object from an InfrastructureModule; the
 * module builds a new InfrastructureNative on each call, so each get returns a distinct instance.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InfrastructureModule_ProvidesInfraNativeFactory implements Factory<PwBrowserContract.Native.Infra> {
  private final InfrastructureModule module;

  public InfrastructureModule_ProvidesInfraNativeFactory(InfrastructureModule module) {
    this.module = module;
  }

  @Override
  public PwBrowserContract.Native.Infra get() {
    return providesInfraNative(module);
  }

  /**
   * Static creator equivalent to the constructor.
   */
  public static InfrastructureModule_ProvidesInfraNativeFactory create(InfrastructureModule module) {
    return new InfrastructureModule_ProvidesInfraNativeFactory(module);
  }

  public static PwBrowserContract.Native.Infra providesInfraNative(InfrastructureModule instance) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesInfraNative(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
