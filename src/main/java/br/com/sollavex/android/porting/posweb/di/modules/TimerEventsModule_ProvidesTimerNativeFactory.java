/*
 * Supplies the PWTimer native binding by asking a TimerEventsModule for it. The constructor or
 * create() keeps the module, and each get() goes through the static providesTimerNative. That
 * method calls the module anew every time and throws a NullPointerException with the shown message
 * if the module returns null.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TimerEventsModule_ProvidesTimerNativeFactory
  implements Factory<PwBrowserContract.Native.PWTimer>
{
  private final TimerEventsModule module;
  
  public TimerEventsModule_ProvidesTimerNativeFactory(TimerEventsModule module)
  {
    this.module = module;
  }
  
  @Override
  public PwBrowserContract.Native.PWTimer get()
  {
    return providesTimerNative(module);
  }
  
  public static TimerEventsModule_ProvidesTimerNativeFactory create(TimerEventsModule module)
  {
    return new TimerEventsModule_ProvidesTimerNativeFactory(module);
  }
  
  public static PwBrowserContract.Native.PWTimer providesTimerNative(TimerEventsModule instance)
  {
    return Preconditions.checkNotNull(instance.providesTimerNative(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
