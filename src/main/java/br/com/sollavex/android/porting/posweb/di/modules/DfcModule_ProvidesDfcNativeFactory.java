/*
 * Dagger factory that returns the native DFC actions object from a DfcModule; the module
 * constructs a new DFCNative on every call, so repeated gets never share an instance.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DfcModule_ProvidesDfcNativeFactory implements Factory<PwBrowserContract.Native.DFCActions> {
  private final DfcModule module;

  public DfcModule_ProvidesDfcNativeFactory(DfcModule module) {
    this.module = module;
  }

  @Override
  public PwBrowserContract.Native.DFCActions get() {
    return providesDfcNative(module);
  }

  public static DfcModule_ProvidesDfcNativeFactory create(DfcModule module) {
    return new DfcModule_ProvidesDfcNativeFactory(module);
  }

  public static PwBrowserContract.Native.DFCActions providesDfcNative(DfcModule instance) {
    // Throws NullPointerException with this message if the module yields null.
    return Preconditions.checkNotNull(instance.providesDfcNative(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
