/*
 * Wraps ScreenInitializerModule.providesJavaObjMapper as a Factory and a static helper. That
 * method builds a new ScreenInitializerNative each time and this class stores none, so every get()
 * yields a distinct mapper. A null return causes a NullPointerException with the fixed message.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScreenInitializerModule_ProvidesJavaObjMapperFactory
    implements Factory<PwBrowserContract.Native.JavaObjMapper> {
  /**
   * Fixed at construction; calling create(module) gives the same result as calling the
   * constructor.
   */
  private final ScreenInitializerModule module;

  public ScreenInitializerModule_ProvidesJavaObjMapperFactory(
      ScreenInitializerModule module) {
    this.module = module;
  }

  @Override
  public PwBrowserContract.Native.JavaObjMapper get() {
    return Preconditions.checkNotNull(
        module.providesJavaObjMapper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenInitializerModule_ProvidesJavaObjMapperFactory create(
      ScreenInitializerModule module) {
    return new ScreenInitializerModule_ProvidesJavaObjMapperFactory(module);
  }

  public static PwBrowserContract.Native.JavaObjMapper providesJavaObjMapper(
      ScreenInitializerModule instance) {
    return Preconditions.checkNotNull(
        instance.providesJavaObjMapper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
