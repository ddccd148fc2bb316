package br.com.sollavex.android.porting.posweb.components.java2c;

import android.os.Handler;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's timers: each one is a delayed task on the browser thread's handler that hands the
 * timer's id back to the engine through processTimerEvent.
 */
public class TimeEventsImp implements PwBrowserContract.PWTimer {

    private final Handler handler;
    private final PwBrowserContract.Native.PWTimer timerNative;
    private final Map<Integer, Runnable> timers = new HashMap<>();
    private PwBrowserContract.C2java.ScreenRunTime.Actions directActions;

    public TimeEventsImp(Handler handler, PwBrowserContract.Native.PWTimer timerNative) {
        this.handler = handler;
        this.timerNative = timerNative;
    }

    @Override
    public void setDirectActions(PwBrowserContract.C2java.ScreenRunTime.Actions directActions) {
        this.directActions = directActions;
    }

    /**
     * Starts (or restarts) timer timerWid to fire after millis ms. Returns timerWid, or 0 when the
     * task could not be posted. The order is PWTimerEventsCoordinator's (delay, idTimer).
     */
    @Override
    public int setTimer(int millis, final int timerWid) {
        clearTimer(timerWid);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (timers) {
                    timers.remove(timerWid);
                }
                timerNative.processTimerEvent(timerWid);
            }
        };
        synchronized (timers) {
            timers.put(timerWid, task);
        }
        return handler.postDelayed(task, millis) ? timerWid : 0;
    }

    @Override
    public void clearTimer(int timerWid) {
        Runnable task;
        synchronized (timers) {
            task = timers.remove(timerWid);
        }
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
