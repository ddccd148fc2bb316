/*
 * Dagger factory that yields the debug floating control coordinator from a DfcModule. Each get
 * resolves a DFCResolver and a native DFC actions object from its providers and hands them to the
 * module, which builds the coordinator on the first call and returns that same object afterwards.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DfcModule_ProvidesDFCCoordinatorFactory implements Factory<PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions> {
  private final DfcModule module;

  private final Provider<DFCResolver> dfcResolverProvider;

  private final Provider<PwBrowserContract.Native.DFCActions> dfcActionsNativeProvider;

  public DfcModule_ProvidesDFCCoordinatorFactory(DfcModule module,
      Provider<DFCResolver> dfcResolverProvider,
      Provider<PwBrowserContract.Native.DFCActions> dfcActionsNativeProvider) {
    this.module = module;
    this.dfcResolverProvider = dfcResolverProvider;
    this.dfcActionsNativeProvider = dfcActionsNativeProvider;
  }

  @Override
  public PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions get() {
    // Both providers run on every get, resolver first, even when the module already holds a
    // coordinator and discards them.
    return providesDFCCoordinator(module, dfcResolverProvider.get(), dfcActionsNativeProvider.get());
  }

  public static DfcModule_ProvidesDFCCoordinatorFactory create(DfcModule module,
      Provider<DFCResolver> dfcResolverProvider,
      Provider<PwBrowserContract.Native.DFCActions> dfcActionsNativeProvider) {
    return new DfcModule_ProvidesDFCCoordinatorFactory(module, dfcResolverProvider, dfcActionsNativeProvider);
  }

  public static PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions providesDFCCoordinator(
      DfcModule instance, DFCResolver dfcResolver, PwBrowserContract.Native.DFCActions dfcActionsNative) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.providesDFCCoordinator(dfcResolver, dfcActionsNative), "Cannot return null from a non-@Nullable @Provides method");
  }
}
