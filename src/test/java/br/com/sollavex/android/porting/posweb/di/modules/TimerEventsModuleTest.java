/*
 * Builds the timer coordinator through TimerEventsModule on the main looper. Its native side
 * records fired timer ids and the object registered back to it. Robolectric's main looper is
 * advanced with idleFor, so delays are checked to the millisecond. A 1000 ms timer must not fire
 * at 999 ms, must fire at 1000 ms, and must not fire again afterwards. Clearing a timer stops it,
 * and setting a running timer again restarts its delay.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The engine's timers, through the coordinator TimerEventsModule hands to the engine. */
@RunWith(RobolectricTestRunner.class)
public class TimerEventsModuleTest {

    private final List<Integer> fired = new ArrayList<>();
    private Object registered;
    private PWTimerEventsCoordinator timers;

    @Before
    public void setUp() {
        timers = new TimerEventsModule().providesTimerEvent(Looper.getMainLooper(), new PwBrowserContract.Native.PWTimer() {
            @Override public void processEvent(long eventTime, int timerId, byte data) { }
            @Override public void processTimerEvent(int timerId) { fired.add(timerId); }
            @Override public HashMap<String, String> getDynClocks() { return new HashMap<>(); }
            // Keeps whatever the module registers, which must be the coordinator itself.
            @Override public void setJavaObj(Object obj) { registered = obj; }
        });
    }

    @Test
    public void timerFiresOnceAfterItsDelay() {
        assertEquals(timers, registered);
        // setTimer returns the id it was given.
        assertEquals(7, timers.setTimer(1000, 7));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(List.of(), fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(7), fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(7), fired);
    }

    @Test
    public void clearedOrRestartedTimerDoesNotFireEarly() {
        timers.setTimer(1000, 1);
        timers.setTimer(1000, 2);
        timers.clearTimer(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Restarting timer 2 at 500 ms moves its deadline from 1000 to 1500 ms. Nothing fires by
        // 1100 ms, timer 2 fires at 1500, and cleared timer 1 never fires.
        timers.setTimer(1000, 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of(), fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(List.of(2), fired);
    }
}
