/*
 * Exposes ScreenConstructorModule.providesJavaObjMapper both as a Factory and as a static helper.
 * Each call asks the module again, and the module creates a new ScreenConstructorNative every
 * time, so this class keeps no instance. A null result is rejected with a NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScreenConstructorModule_ProvidesJavaObjMapperFactory
    implements Factory<PwBrowserContract.Native.JavaObjMapper> {
  private final ScreenConstructorModule module;

  public ScreenConstructorModule_ProvidesJavaObjMapperFactory(ScreenConstructorModule module) {
    this.module = module;
  }

  @Override
  public PwBrowserContract.Native.JavaObjMapper get() {
    // Nothing here caches the mapper, so reuse of a single instance has to come from whatever
    // wraps this factory.
    return Preconditions.checkNotNull(
        module.providesJavaObjMapper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenConstructorModule_ProvidesJavaObjMapperFactory create(
      ScreenConstructorModule module) {
    return new ScreenConstructorModule_ProvidesJavaObjMapperFactory(module);
  }

  public static PwBrowserContract.Native.JavaObjMapper providesJavaObjMapper(
      ScreenConstructorModule instance) {
    return Preconditions.checkNotNull(
        instance.providesJavaObjMapper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
