/*
 * Dagger factory that builds a DFCResolver through a DfcModule, taking its Context from a
 * provider. Neither this factory nor the module method caches, so each get pulls a Context and
 * produces a new resolver.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DfcModule_ProvidesDFCResolverFactory implements Factory<DFCResolver> {
  private final DfcModule module;

  /**
   * Resolved on every get, not when the factory is built.
   */
  private final Provider<Context> contextProvider;

  public DfcModule_ProvidesDFCResolverFactory(DfcModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DFCResolver get() {
    return providesDFCResolver(module, contextProvider.get());
  }

  public static DfcModule_ProvidesDFCResolverFactory create(DfcModule module,
      Provider<Context> contextProvider) {
    return new DfcModule_ProvidesDFCResolverFactory(module, contextProvider);
  }

  public static DFCResolver providesDFCResolver(DfcModule instance, Context context) {
    // A null resolver raises NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesDFCResolver(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
