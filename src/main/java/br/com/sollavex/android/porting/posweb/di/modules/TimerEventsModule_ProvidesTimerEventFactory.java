/*
 * Supplies the PWTimerEventsCoordinator. get() fetches a Looper and a native timer from their
 * providers and passes them to TimerEventsModule.providesTimerEvent; the static helper takes them
 * directly. The module registers the coordinator with a native timer only on the first call, so
 * that call decides which native timer holds it, and later calls return the same coordinator. A
 * null result raises a NullPointerException.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.os.Looper;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TimerEventsModule_ProvidesTimerEventFactory
    implements Factory<PWTimerEventsCoordinator> {
  private final TimerEventsModule module;

  private final Provider<Looper> looperProvider;

  private final Provider<PwBrowserContract.Native.PWTimer> timerNativeProvider;

  public TimerEventsModule_ProvidesTimerEventFactory(
      TimerEventsModule module,
      Provider<Looper> looperProvider,
      Provider<PwBrowserContract.Native.PWTimer> timerNativeProvider) {
    this.module = module;
    this.looperProvider = looperProvider;
    this.timerNativeProvider = timerNativeProvider;
  }

  @Override
  public PWTimerEventsCoordinator get() {
    // The Looper is fetched before the native timer, and both are fetched even when the module
    // returns its stored coordinator.
    return Preconditions.checkNotNull(
        module.providesTimerEvent(looperProvider.get(), timerNativeProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TimerEventsModule_ProvidesTimerEventFactory create(
      TimerEventsModule module,
      Provider<Looper> looperProvider,
      Provider<PwBrowserContract.Native.PWTimer> timerNativeProvider) {
    return new TimerEventsModule_ProvidesTimerEventFactory(
        module, looperProvider, timerNativeProvider);
  }

  public static PWTimerEventsCoordinator providesTimerEvent(
      TimerEventsModule instance, Looper looper, PwBrowserContract.Native.PWTimer timerNative) {
    return Preconditions.checkNotNull(
        instance.providesTimerEvent(looper, timerNative),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
