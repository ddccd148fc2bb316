/*
 * Supplies a LocationResolver. get() takes an Android Context from its provider and passes it to
 * ScreenRuntimeModule.providesLocationResolver, which builds a new resolver on each call; the
 * static helper does the same with a Context already in hand. A null result produces a
 * NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import br.com.sollavex.android.porting.posweb.location.LocationResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScreenRuntimeModule_ProvidesLocationResolverFactory
    implements Factory<LocationResolver> {
  private final ScreenRuntimeModule module;

  private final Provider<Context> contextProvider;

  public ScreenRuntimeModule_ProvidesLocationResolverFactory(
      ScreenRuntimeModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationResolver get() {
    // The Context is fetched again on every get(). If the provider can return different contexts,
    // each resolver gets the one current at that call.
    return Preconditions.checkNotNull(
        module.providesLocationResolver(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenRuntimeModule_ProvidesLocationResolverFactory create(
      ScreenRuntimeModule module, Provider<Context> contextProvider) {
    return new ScreenRuntimeModule_ProvidesLocationResolverFactory(module, contextProvider);
  }

  public static LocationResolver providesLocationResolver(
      ScreenRuntimeModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesLocationResolver(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
