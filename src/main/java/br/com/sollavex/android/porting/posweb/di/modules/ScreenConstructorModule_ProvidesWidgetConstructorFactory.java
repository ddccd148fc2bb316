/*
 * Gives access to ScreenConstructorModule.providesWidgetConstructor through a Factory tied to one
 * module and a static helper that takes the module as an argument. Both create a new
 * WidgetConstructor per call and turn a null result into a NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.components.c2java.constructor.WidgetConstructor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScreenConstructorModule_ProvidesWidgetConstructorFactory
    implements Factory<WidgetConstructor> {
  /**
   * Only the module is held and no WidgetConstructor is stored, so get() never returns a
   * previously built one on its own.
   */
  private final ScreenConstructorModule module;

  public ScreenConstructorModule_ProvidesWidgetConstructorFactory(
      ScreenConstructorModule module) {
    this.module = module;
  }

  @Override
  public WidgetConstructor get() {
    return Preconditions.checkNotNull(
        module.providesWidgetConstructor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScreenConstructorModule_ProvidesWidgetConstructorFactory create(
      ScreenConstructorModule module) {
    return new ScreenConstructorModule_ProvidesWidgetConstructorFactory(module);
  }

  public static WidgetConstructor providesWidgetConstructor(ScreenConstructorModule instance) {
    return Preconditions.checkNotNull(
        instance.providesWidgetConstructor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
