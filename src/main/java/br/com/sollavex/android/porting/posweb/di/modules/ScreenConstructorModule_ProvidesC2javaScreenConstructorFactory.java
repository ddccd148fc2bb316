/*
 * Resolves the ScreenConstructor binding. get() pulls a SurfaceConstructor, a WidgetConstructor
 * and a JavaObjMapper from their providers, in that order, and passes them to
 * ScreenConstructorModule.providesC2javaScreenConstructor; the static helper does the same with
 * arguments the caller already holds. Because the module caches its coordinator, every call after
 * the first still obtains all three dependencies but gets the same coordinator back. A null result
 * raises a NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.SurfaceConstructor;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.WidgetConstructor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScreenConstructorModule_ProvidesC2javaScreenConstructorFactory
    implements Factory<PwBrowserContract.C2java.ScreenConstructor> {
  private final ScreenConstructorModule module;

  private final Provider<SurfaceConstructor> surfaceConstructorProvider;

  private final Provider<WidgetConstructor> widgetConstructorProvider;

  /**
   * Supplies the mapper argument. Which named binding it resolves to is settled by whoever calls
   * the constructor or create.
   */
  private final Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider;

  public ScreenConstructorModule_ProvidesC2javaScreenConstructorFactory(
      ScreenConstructorModule module,
      Provider<SurfaceConstructor> surfaceConstructorProvider,
      Provider<WidgetConstructor> widgetConstructorProvider,
      Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider) {
    this.module = module;
    this.surfaceConstructorProvider = surfaceConstructorProvider;
    this.widgetConstructorProvider = widgetConstructorProvider;
    this.javaObjMapperProvider = javaObjMapperProvider;
  }

  @Override
  public PwBrowserContract.C2java.ScreenConstructor get() {
    // The three provider calls run before the module method. Any objects or side effects they
    // produce therefore happen even when the module returns its already cached coordinator.
    return Preconditions.checkNotNull(
        module.providesC2javaScreenConstructor(
            surfaceConstructorProvider.get(),
            widgetConstructorProvider.get(),
            javaObjMapperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenConstructorModule_ProvidesC2javaScreenConstructorFactory create(
      ScreenConstructorModule module,
      Provider<SurfaceConstructor> surfaceConstructorProvider,
      Provider<WidgetConstructor> widgetConstructorProvider,
      Provider<PwBrowserContract.Native.JavaObjMapper> javaObjMapperProvider) {
    return new ScreenConstructorModule_ProvidesC2javaScreenConstructorFactory(
        module, surfaceConstructorProvider, widgetConstructorProvider, javaObjMapperProvider);
  }

  /**
   * Applies the same null check as get(), for callers that already hold the module and all three
   * dependencies.
   */
  public static PwBrowserContract.C2java.ScreenConstructor providesC2javaScreenConstructor(
      ScreenConstructorModule instance,
      SurfaceConstructor surfaceConstructor,
      WidgetConstructor widgetConstructor,
      PwBrowserContract.Native.JavaObjMapper javaObjMapper) {
    return Preconditions.checkNotNull(
        instance.providesC2javaScreenConstructor(
            surfaceConstructor, widgetConstructor, javaObjMapper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
