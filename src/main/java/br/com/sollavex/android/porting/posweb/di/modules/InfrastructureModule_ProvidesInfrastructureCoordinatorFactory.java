/*
 * Supplies the infrastructure coordinator to Dagger by asking the module for it on each request.
 * The five dependency providers are resolved in this order: security resolver, native
 * infrastructure, context, shared preferences, system info. The results are passed to the module
 * method through the static helper, which turns a null result into an error.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.infrastructure.SecurityResolver;

import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds no cached coordinator, so any reuse across calls can only come from the module method
 * itself.
 */
public final class InfrastructureModule_ProvidesInfrastructureCoordinatorFactory implements Factory<PwBrowserContract.C2java.Infra> {
  private final InfrastructureModule module;

  private final Provider<SecurityResolver> securityResolverProvider;

  private final Provider<PwBrowserContract.Native.Infra> infraNativeProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SystemInfoUtil> systemInfoUtilProvider;

  public InfrastructureModule_ProvidesInfrastructureCoordinatorFactory(
      InfrastructureModule module, Provider<SecurityResolver> securityResolverProvider,
      Provider<PwBrowserContract.Native.Infra> infraNativeProvider,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SystemInfoUtil> systemInfoUtilProvider) {
    // The providers are only stored here; none of them is resolved until get() runs.
    this.module = module;
    this.securityResolverProvider = securityResolverProvider;
    this.infraNativeProvider = infraNativeProvider;
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.systemInfoUtilProvider = systemInfoUtilProvider;
  }

  @Override
  public PwBrowserContract.C2java.Infra get() {
    // Each call resolves all five providers again before building, so a provider that creates new
    // objects yields fresh inputs on every request.
    return providesInfrastructureCoordinator(module, securityResolverProvider.get(), infraNativeProvider.get(), contextProvider.get(), sharedPreferencesProvider.get(), systemInfoUtilProvider.get());
  }

  public static InfrastructureModule_ProvidesInfrastructureCoordinatorFactory create(
      InfrastructureModule module, Provider<SecurityResolver> securityResolverProvider,
      Provider<PwBrowserContract.Native.Infra> infraNativeProvider,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SystemInfoUtil> systemInfoUtilProvider) {
    // Makes the same object as the public constructor, with the arguments passed on in the same
    // order.
    return new InfrastructureModule_ProvidesInfrastructureCoordinatorFactory(module, securityResolverProvider, infraNativeProvider, contextProvider, sharedPreferencesProvider, systemInfoUtilProvider);
  }

  public static PwBrowserContract.C2java.Infra providesInfrastructureCoordinator(
      InfrastructureModule instance, SecurityResolver securityResolver,
      PwBrowserContract.Native.Infra infraNative, Context context,
      SharedPreferences sharedPreferences, SystemInfoUtil systemInfoUtil) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null, so callers of get() never receive null.
    return Preconditions.checkNotNull(instance.providesInfrastructureCoordinator(securityResolver, infraNative, context, sharedPreferences, systemInfoUtil), "Cannot return null from a non-@Nullable @Provides method");
  }
}
