/*
 * Supplies the UIEventsCoord binding from a UIEventsModule plus a provider of the native UiEvents
 * it depends on. Both are kept from construction. Each get() first pulls a native instance, then
 * passes it to the static method, which calls the module and rejects a null result with a
 * NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UIEventsModule_ProvidesJava2CUiEventsFactory
  implements Factory<PwBrowserContract.Java2C.UIEventsCoord>
{
  private final UIEventsModule module;
  private final Provider<PwBrowserContract.Native.UiEvents> java2CUiEventsNativeProvider;
  
  public UIEventsModule_ProvidesJava2CUiEventsFactory(UIEventsModule module, Provider<PwBrowserContract.Native.UiEvents> java2CUiEventsNativeProvider)
  {
    this.module = module;
    this.java2CUiEventsNativeProvider = java2CUiEventsNativeProvider;
  }
  
  @Override
  public PwBrowserContract.Java2C.UIEventsCoord get()
  {
    // The provider is asked on every get(), so each coordinator gets whatever that provider
    // returns at that moment; any sharing of the native object depends on the provider's own
    // scoping.
    return providesJava2CUiEvents(module, java2CUiEventsNativeProvider.get());
  }
  
  public static UIEventsModule_ProvidesJava2CUiEventsFactory create(UIEventsModule module, Provider<PwBrowserContract.Native.UiEvents> java2CUiEventsNativeProvider)
  {
    return new UIEventsModule_ProvidesJava2CUiEventsFactory(module, java2CUiEventsNativeProvider);
  }
  
  public static PwBrowserContract.Java2C.UIEventsCoord providesJava2CUiEvents(UIEventsModule instance, PwBrowserContract.Native.UiEvents java2CUiEventsNative)
  {
    return Preconditions.checkNotNull(instance.providesJava2CUiEvents(java2CUiEventsNative), "Cannot return null from a non-@Nullable @Provides method");
  }
}
