/*
 * Supplies the native UiEvents binding from a UIEventsModule. Each get() calls the module through
 * the static method, which throws a NullPointerException with the shown message on a null result.
 * Since the module builds a new Java2CUiEventsNative per call, every get() yields a distinct
 * object.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UIEventsModule_ProvidesJava2CUiEventsNativeFactory
  implements Factory<PwBrowserContract.Native.UiEvents>
{
  private final UIEventsModule module;
  
  public UIEventsModule_ProvidesJava2CUiEventsNativeFactory(UIEventsModule module)
  {
    this.module = module;
  }
  
  @Override
  public PwBrowserContract.Native.UiEvents get()
  {
    return providesJava2CUiEventsNative(module);
  }
  
  public static UIEventsModule_ProvidesJava2CUiEventsNativeFactory create(UIEventsModule module)
  {
    return new UIEventsModule_ProvidesJava2CUiEventsNativeFactory(module);
  }
  
  public static PwBrowserContract.Native.UiEvents providesJava2CUiEventsNative(UIEventsModule instance)
  {
    return Preconditions.checkNotNull(instance.providesJava2CUiEventsNative(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
