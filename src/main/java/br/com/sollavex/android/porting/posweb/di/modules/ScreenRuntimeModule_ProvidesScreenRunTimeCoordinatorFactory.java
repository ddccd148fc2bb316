/*
 * Resolves the ScreenRTCoord binding. get() obtains a LocationResolver and then a JavaObjMapper
 * from their providers and hands both to ScreenRuntimeModule.providesScreenRunTimeCoordinator; the
 * static helper takes them ready-made. The module keeps its first coordinator, so later calls
 * still fetch a resolver and a mapper but get the same coordinator back. A null result raises a
 * NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.location.LocationResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScreenRuntimeModule_ProvidesScreenRunTimeCoordinatorFactory
    implements Factory<PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord> {
  private final ScreenRuntimeModule module;

  /**
   * Queried on every get(). Once the module holds a coordinator, the resolver this returns is not
   * used.
   */
  private final Provider<LocationResolver> locationResolverProvider;

  private final Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider;

  public ScreenRuntimeModule_ProvidesScreenRunTimeCoordinatorFactory(
      ScreenRuntimeModule module,
      Provider<LocationResolver> locationResolverProvider,
      Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider) {
    this.module = module;
    this.locationResolverProvider = locationResolverProvider;
    this.javaObjMapperProvider = javaObjMapperProvider;
  }

  @Override
  public PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord get() {
    // The resolver is fetched before the mapper, matching the parameter order of the module
    // method.
    return Preconditions.checkNotNull(
        module.providesScreenRunTimeCoordinator(
            locationResolverProvider.get(), javaObjMapperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenRuntimeModule_ProvidesScreenRunTimeCoordinatorFactory create(
      ScreenRuntimeModule module,
      Provider<LocationResolver> locationResolverProvider,
      Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider) {
    return new ScreenRuntimeModule_ProvidesScreenRunTimeCoordinatorFactory(
        module, locationResolverProvider, javaObjMapperProvider);
  }

  /**
   * For callers that already hold the dependencies. It applies the same null check and shares the
   * module's cached coordinator.
   */
  public static PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord providesScreenRunTimeCoordinator(
      ScreenRuntimeModule instance,
      LocationResolver locationResolver,
      PwBrowserContract.Native.JavaObjMapper javaObjMapper) {
    return Preconditions.checkNotNull(
        instance.providesScreenRunTimeCoordinator(locationResolver, javaObjMapper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
