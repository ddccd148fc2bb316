/*
 * Supplies the log manager to Dagger: get() resolves the context provider and passes the result to
 * LogModule.providesPWLogManager.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LogModule_ProvidesPWLogManagerFactory implements Factory<PwBrowserContract.PWLogManager> {
  private final LogModule module;

  private final Provider<Context> contextProvider;

  public LogModule_ProvidesPWLogManagerFactory(LogModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PwBrowserContract.PWLogManager get() {
    // The context is resolved afresh on every call and then handed straight to the module.
    return providesPWLogManager(module, contextProvider.get());
  }

  public static LogModule_ProvidesPWLogManagerFactory create(LogModule module,
      Provider<Context> contextProvider) {
    return new LogModule_ProvidesPWLogManagerFactory(module, contextProvider);
  }

  public static PwBrowserContract.PWLogManager providesPWLogManager(LogModule instance,
      Context context) {
    // Turns a null from the module into a NullPointerException with this message. LogModule always
    // returns a new object, so this check does not fire for it.
    return Preconditions.checkNotNull(instance.providesPWLogManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
