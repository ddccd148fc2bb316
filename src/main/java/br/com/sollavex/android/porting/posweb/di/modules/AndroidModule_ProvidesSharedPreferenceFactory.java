/*
 * Dagger factory that supplies the SharedPreferences opened by an AndroidModule; each get calls
 * the module again instead of caching the result.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvidesSharedPreferenceFactory implements Factory<SharedPreferences> {
  private final AndroidModule module;

  public AndroidModule_ProvidesSharedPreferenceFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return providesSharedPreference(module);
  }

  public static AndroidModule_ProvidesSharedPreferenceFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesSharedPreferenceFactory(module);
  }

  public static SharedPreferences providesSharedPreference(AndroidModule instance) {
    // A null from the module throws NullPointerException with this message and is never passed on
    // to consumers.
    return Preconditions.checkNotNull(instance.providesSharedPreference(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
