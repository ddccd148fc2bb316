/*
 * Dagger factory that yields the Context held by an AndroidModule, delegating each get to the
 * module's provider method.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvidesContextFactory implements Factory<Context> {
  private final AndroidModule module;

  public AndroidModule_ProvidesContextFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext(module);
  }

  public static AndroidModule_ProvidesContextFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesContextFactory(module);
  }

  public static Context providesContext(AndroidModule instance) {
    // A null from the module throws NullPointerException with this message, so a missing Context
    // fails here and not later inside a consumer.
    return Preconditions.checkNotNull(instance.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
