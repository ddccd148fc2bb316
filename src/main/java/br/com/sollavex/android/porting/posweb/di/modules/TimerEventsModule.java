/*
 * Dagger module for timer events. It supplies a new PWTimerEventsNative as the native timer and
 * builds a PWTimerEventsCoordinator around a TimeEventsImp created with a Handler on the given
 * Looper. The first coordinator is stored and registered with the native timer through setJavaObj,
 * and later requests to this module instance get that same coordinator.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.os.Handler;
import android.os.Looper;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsNative;
import br.com.sollavex.android.porting.posweb.components.java2c.TimeEventsImp;

import dagger.Provides;

@dagger.Module
public class TimerEventsModule {


  private PWTimerEventsCoordinator timerEventsCoordinator;

  @Provides
  public PwBrowserContract.Native.PWTimer providesTimerNative() {
    return new PWTimerEventsNative();
  }

  @Provides
  PWTimerEventsCoordinator providesTimerEvent(Looper looper , PwBrowserContract.Native.PWTimer timerNative) {
    // A new Handler and TimeEventsImp are made on every call, but only those from the first call
    // reach the coordinator.
    Handler pwLooper = new Handler(looper);
    PwBrowserContract.PWTimer timerEventsImp = new TimeEventsImp(pwLooper,timerNative);
    // The coordinator is created once and registered with the native timer
    if (this.timerEventsCoordinator == null) {
      timerEventsCoordinator = new PWTimerEventsCoordinator(timerEventsImp);
      timerNative.setJavaObj(timerEventsCoordinator);
    }
    return this.timerEventsCoordinator;
  }

}
