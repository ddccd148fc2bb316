/*
 * Dagger factory that builds a SystemInfoUtil from an AndroidModule and a Context provider. Each
 * get first pulls a Context from the provider and then hands it to the module, which constructs a
 * new SystemInfoUtil on every call.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidModule_ProvidesSystemInfoUtilFactory implements Factory<SystemInfoUtil> {
  private final AndroidModule module;

  /**
   * Supplies the Context argument, resolved on each get rather than when the factory is built.
   */
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvidesSystemInfoUtilFactory(AndroidModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SystemInfoUtil get() {
    return providesSystemInfoUtil(module, contextProvider.get());
  }

  public static AndroidModule_ProvidesSystemInfoUtilFactory create(AndroidModule module,
      Provider<Context> contextProvider) {
    return new AndroidModule_ProvidesSystemInfoUtilFactory(module, contextProvider);
  }

  public static SystemInfoUtil providesSystemInfoUtil(AndroidModule instance, Context context) {
    return Preconditions.checkNotNull(instance.providesSystemInfoUtil(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
