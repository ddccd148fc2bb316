/*
 * Hands out a SurfaceConstructor from ScreenConstructorModule, either via a Factory bound to one
 * module or via a static helper that takes the module. Each call runs providesSurfaceConstructor,
 * which builds a new SurfaceConstructor from the module's screen width. A null result throws a
 * NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.components.c2java.constructor.SurfaceConstructor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScreenConstructorModule_ProvidesSurfaceConstructorFactory
    implements Factory<SurfaceConstructor> {
  private final ScreenConstructorModule module;

  public ScreenConstructorModule_ProvidesSurfaceConstructorFactory(
      ScreenConstructorModule module) {
    this.module = module;
  }

  @Override
  public SurfaceConstructor get() {
    // Two calls produce two separate SurfaceConstructor objects with the same width, unless the
    // caller keeps the first one.
    return Preconditions.checkNotNull(
        module.providesSurfaceConstructor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenConstructorModule_ProvidesSurfaceConstructorFactory create(
      ScreenConstructorModule module) {
    return new ScreenConstructorModule_ProvidesSurfaceConstructorFactory(module);
  }

  public static SurfaceConstructor providesSurfaceConstructor(ScreenConstructorModule instance) {
    return Preconditions.checkNotNull(
        instance.providesSurfaceConstructor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
