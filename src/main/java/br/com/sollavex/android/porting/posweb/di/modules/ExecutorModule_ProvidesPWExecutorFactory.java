/*
 * Dagger factory for the PWExecutor: each get resolves a Looper from its provider and asks the
 * ExecutorModule to wrap it, so every call creates a new BrowserThreadHandler on that Looper.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.os.Looper;

import br.com.sollavex.android.porting.posweb.executor.PWExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExecutorModule_ProvidesPWExecutorFactory implements Factory<PWExecutor> {
  private final ExecutorModule module;

  private final Provider<Looper> looperProvider;

  public ExecutorModule_ProvidesPWExecutorFactory(ExecutorModule module,
      Provider<Looper> looperProvider) {
    this.module = module;
    this.looperProvider = looperProvider;
  }

  @Override
  public PWExecutor get() {
    // When the provider is the module's Looper factory, every executor created here shares the one
    // thread owned by that module.
    return providesPWExecutor(module, looperProvider.get());
  }

  public static ExecutorModule_ProvidesPWExecutorFactory create(ExecutorModule module,
      Provider<Looper> looperProvider) {
    return new ExecutorModule_ProvidesPWExecutorFactory(module, looperProvider);
  }

  public static PWExecutor providesPWExecutor(ExecutorModule instance, Looper looper) {
    // Throws NullPointerException with this message on a null result.
    return Preconditions.checkNotNull(instance.providesPWExecutor(looper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
