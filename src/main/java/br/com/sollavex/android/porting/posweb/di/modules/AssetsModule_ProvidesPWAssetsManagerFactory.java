/*
 * Dagger factory for the assets manager. It holds an AssetsModule plus providers for
 * SharedPreferences and Context, resolves both on every get, and passes them to the module's
 * provider method. The static methods let callers build the factory or call the provider method
 * without an instance.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AssetsModule_ProvidesPWAssetsManagerFactory implements Factory<PwBrowserContract.PWAssetsManager> {
  private final AssetsModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Context> contextProvider;

  public AssetsModule_ProvidesPWAssetsManagerFactory(AssetsModule module,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PwBrowserContract.PWAssetsManager get() {
    // Arguments are evaluated left to right, so the SharedPreferences provider runs before the
    // Context provider on each call.
    return providesPWAssetsManager(module, sharedPreferencesProvider.get(), contextProvider.get());
  }

  public static AssetsModule_ProvidesPWAssetsManagerFactory create(AssetsModule module,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Context> contextProvider) {
    return new AssetsModule_ProvidesPWAssetsManagerFactory(module, sharedPreferencesProvider, contextProvider);
  }

  public static PwBrowserContract.PWAssetsManager providesPWAssetsManager(AssetsModule instance,
      SharedPreferences sharedPreferences, Context context) {
    // A null manager throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesPWAssetsManager(sharedPreferences, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
