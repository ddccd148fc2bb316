/*
 * Dagger factory for the Java-to-C browser actions. It keeps a BrowserActionsModule and providers
 * for Context, SharedPreferences and the native browser action, resolves all three on each get,
 * and forwards them to the module. The module caches its Java2CBrowserActionsIMP, so only the
 * arguments resolved on the first get are used; later gets still invoke every provider even though
 * the module ignores their results.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BrowserActionsModule_ProvidesJava2CBrowserActionsFactory implements Factory<PwBrowserContract.Java2C.BrowserActions> {
  private final BrowserActionsModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<PwBrowserContract.Native.BrowserAction> browserActionProvider;

  public BrowserActionsModule_ProvidesJava2CBrowserActionsFactory(BrowserActionsModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PwBrowserContract.Native.BrowserAction> browserActionProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.browserActionProvider = browserActionProvider;
  }

  @Override
  public PwBrowserContract.Java2C.BrowserActions get() {
    // Java evaluates arguments left to right, so the Context provider runs first, then
    // SharedPreferences, then the native action.
    return providesJava2CBrowserActions(module, contextProvider.get(), sharedPreferencesProvider.get(), browserActionProvider.get());
  }

  public static BrowserActionsModule_ProvidesJava2CBrowserActionsFactory create(
      BrowserActionsModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PwBrowserContract.Native.BrowserAction> browserActionProvider) {
    return new BrowserActionsModule_ProvidesJava2CBrowserActionsFactory(module, contextProvider, sharedPreferencesProvider, browserActionProvider);
  }

  public static PwBrowserContract.Java2C.BrowserActions providesJava2CBrowserActions(
      BrowserActionsModule instance, Context context, SharedPreferences sharedPreferences,
      PwBrowserContract.Native.BrowserAction browserAction) {
    // A null result throws NullPointerException with this message; once the module holds its
    // instance it returns that non-null object.
    return Preconditions.checkNotNull(instance.providesJava2CBrowserActions(context, sharedPreferences, browserAction), "Cannot return null from a non-@Nullable @Provides method");
  }
}
