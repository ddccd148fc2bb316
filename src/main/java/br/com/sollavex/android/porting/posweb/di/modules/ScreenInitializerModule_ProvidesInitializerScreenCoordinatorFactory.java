/*
 * Supplies the ScreenInitializer binding. get() takes a JavaObjMapper from its provider and passes
 * it to ScreenInitializerModule.providesInitializerScreenCoordinator, while the static helper
 * takes the module and mapper directly. Since the module caches its coordinator, only the mapper
 * from the first call ends up inside it; later mappers are fetched but not used. A null result
 * raises a NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScreenInitializerModule_ProvidesInitializerScreenCoordinatorFactory
    implements Factory<PwBrowserContract.C2java.ScreenInitializer> {
  private final ScreenInitializerModule module;

  private final Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider;

  public ScreenInitializerModule_ProvidesInitializerScreenCoordinatorFactory(
      ScreenInitializerModule module,
      Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider) {
    this.module = module;
    this.javaObjMapperProvider = javaObjMapperProvider;
  }

  @Override
  public PwBrowserContract.C2java.ScreenInitializer get() {
    // The provider is invoked on every get(). A provider that builds a new ScreenInitializerNative
    // therefore creates one per call, even though only the first is kept by the module.
    return Preconditions.checkNotNull(
        module.providesInitializerScreenCoordinator(javaObjMapperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenInitializerModule_ProvidesInitializerScreenCoordinatorFactory create(
      ScreenInitializerModule module,
      Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider) {
    return new ScreenInitializerModule_ProvidesInitializerScreenCoordinatorFactory(
        module, javaObjMapperProvider);
  }

  public static PwBrowserContract.C2java.ScreenInitializer providesInitializerScreenCoordinator(
      ScreenInitializerModule instance, PwBrowserContract.Native.JavaObjMapper javaObjMapper) {
    return Preconditions.checkNotNull(
        instance.providesInitializerScreenCoordinator(javaObjMapper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
