/*
 * Builds the PwBrowserContract.Presenter for Dagger from four dependencies resolved through
 * providers. get() reads the executor, assets manager, coordinator holder and log manager
 * providers once each, in that order. It then calls the static providesPresenter, which delegates
 * to PWMainModule and rejects a null result. The CoordinatorHolder it receives is the type built
 * by PWMainModule_ProvidesCoordinatorModuleFactory.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.CoordinatorHolder;
import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.executor.PWExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PWMainModule_ProvidesPresenterFactory implements Factory<PwBrowserContract.Presenter> {
  private final PWMainModule module;

  private final Provider<PWExecutor> pwExecutorProvider;

  private final Provider<PwBrowserContract.PWAssetsManager> pwAssetsManagerProvider;

  /**
   * Supplies the CoordinatorHolder. Resolving it can in turn resolve all eighteen of the holder's
   * own dependencies.
   */
  private final Provider<CoordinatorHolder> coordinatorHolderProvider;

  private final Provider<PwBrowserContract.PWLogManager> pwLogManagerProvider;

  public PWMainModule_ProvidesPresenterFactory(PWMainModule module,
      Provider<PWExecutor> pwExecutorProvider,
      Provider<PwBrowserContract.PWAssetsManager> pwAssetsManagerProvider,
      Provider<CoordinatorHolder> coordinatorHolderProvider,
      Provider<PwBrowserContract.PWLogManager> pwLogManagerProvider) {
    this.module = module;
    this.pwExecutorProvider = pwExecutorProvider;
    this.pwAssetsManagerProvider = pwAssetsManagerProvider;
    this.coordinatorHolderProvider = coordinatorHolderProvider;
    this.pwLogManagerProvider = pwLogManagerProvider;
  }

  @Override
  public PwBrowserContract.Presenter get() {
    // Provider calls run in argument order; an exception from any of them aborts presenter
    // creation before the module is called.
    return providesPresenter(
        module, 
        pwExecutorProvider.get(), 
        pwAssetsManagerProvider.get(), 
        coordinatorHolderProvider.get(), 
        pwLogManagerProvider.get());
  }

  public static PWMainModule_ProvidesPresenterFactory create(PWMainModule module,
      Provider<PWExecutor> pwExecutorProvider,
      Provider<PwBrowserContract.PWAssetsManager> pwAssetsManagerProvider,
      Provider<CoordinatorHolder> coordinatorHolderProvider,
      Provider<PwBrowserContract.PWLogManager> pwLogManagerProvider) {
    return new PWMainModule_ProvidesPresenterFactory(module, pwExecutorProvider, pwAssetsManagerProvider, coordinatorHolderProvider, pwLogManagerProvider);
  }

  /**
   * Lets callers build a presenter from already-resolved instances without going through
   * providers.
   */
  public static PwBrowserContract.Presenter providesPresenter(PWMainModule instance,
      PWExecutor pwExecutor, PwBrowserContract.PWAssetsManager pwAssetsManager,
      CoordinatorHolder coordinatorHolder, PwBrowserContract.PWLogManager pwLogManager) {
    // A null presenter from the module becomes a NullPointerException with this message instead of
    // being injected.
    return Preconditions.checkNotNull(instance.providesPresenter(pwExecutor, pwAssetsManager, coordinatorHolder, pwLogManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
