/*
 * Makes ScreenRuntimeModule.providesJavaObjMapper available as a Factory tied to one module and as
 * a static helper. Each call yields a new ScreenRuntimeNative, because neither this class nor that
 * method stores one. A null return raises a NullPointerException with the shown message.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScreenRuntimeModule_ProvidesJavaObjMapperFactory
    implements Factory<PwBrowserContract.Native.JavaObjMapper> {
  private final ScreenRuntimeModule module;

  public ScreenRuntimeModule_ProvidesJavaObjMapperFactory(ScreenRuntimeModule module) {
    this.module = module;
  }

  @Override
  public PwBrowserContract.Native.JavaObjMapper get() {
    return Preconditions.checkNotNull(
        module.providesJavaObjMapper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenRuntimeModule_ProvidesJavaObjMapperFactory create(
      ScreenRuntimeModule module) {
    return new ScreenRuntimeModule_ProvidesJavaObjMapperFactory(module);
  }

  public static PwBrowserContract.Native.JavaObjMapper providesJavaObjMapper(
      ScreenRuntimeModule instance) {
    return Preconditions.checkNotNull(
        instance.providesJavaObjMapper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
