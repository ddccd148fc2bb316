/*
 * Supplies the PIN pad helper to Dagger: get() resolves the context and hands it to the module,
 * which returns a new PinpadUtil.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import br.com.sollavex.android.porting.posweb.pp.PinpadUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PINPadModule_ProvidesPinpadUtilFactory implements Factory<PinpadUtil> {
  private final PINPadModule module;

  /**
   * The name follows the module method's mContext parameter; it is a plain context provider
   * resolved on every get().
   */
  private final Provider<Context> mContextProvider;

  public PINPadModule_ProvidesPinpadUtilFactory(PINPadModule module,
      Provider<Context> mContextProvider) {
    this.module = module;
    this.mContextProvider = mContextProvider;
  }

  @Override
  public PinpadUtil get() {
    // No result is cached, so each request builds a new helper from whatever the context provider
    // returns.
    return providesPinpadUtil(module, mContextProvider.get());
  }

  public static PINPadModule_ProvidesPinpadUtilFactory create(PINPadModule module,
      Provider<Context> mContextProvider) {
    return new PINPadModule_ProvidesPinpadUtilFactory(module, mContextProvider);
  }

  public static PinpadUtil providesPinpadUtil(PINPadModule instance, Context mContext) {
    // A null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providesPinpadUtil(mContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
