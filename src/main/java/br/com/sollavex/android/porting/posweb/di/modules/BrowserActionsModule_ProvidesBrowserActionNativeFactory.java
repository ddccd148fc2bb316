/*
 * Dagger factory that supplies the native browser-action object from a BrowserActionsModule. The
 * module builds a fresh Java2CBrowserActionsNative on each call, so every get returns a new
 * object.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BrowserActionsModule_ProvidesBrowserActionNativeFactory implements Factory<PwBrowserContract.Native.BrowserAction> {
  private final BrowserActionsModule module;

  public BrowserActionsModule_ProvidesBrowserActionNativeFactory(BrowserActionsModule module) {
    this.module = module;
  }

  @Override
  public PwBrowserContract.Native.BrowserAction get() {
    return providesBrowserActionNative(module);
  }

  /**
   * Static creator equivalent to calling the constructor.
   */
  public static BrowserActionsModule_ProvidesBrowserActionNativeFactory create(
      BrowserActionsModule module) {
    return new BrowserActionsModule_ProvidesBrowserActionNativeFactory(module);
  }

  public static PwBrowserContract.Native.BrowserAction providesBrowserActionNative(
      BrowserActionsModule instance) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.providesBrowserActionNative(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
