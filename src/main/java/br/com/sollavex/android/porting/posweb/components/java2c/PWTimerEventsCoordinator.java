/*
 * Passes each PWTimer call unchanged to the delegate given at construction and returns its results
 * as they are. It holds no other state.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

public class PWTimerEventsCoordinator implements PwBrowserContract.PWTimer {
    private final PwBrowserContract.PWTimer timeEventsImp;

    public PWTimerEventsCoordinator(PwBrowserContract.PWTimer timeEventsImp) {
        this.timeEventsImp = timeEventsImp;
    }

    @Override
    public void setDirectActions(PwBrowserContract.C2java.ScreenRunTime.Actions actions) {

        timeEventsImp.setDirectActions(actions);

    }

    @Override
    public int setTimer(int delay, int idTimer) {

        // The delegate decides the returned timer value.
        return timeEventsImp.setTimer(delay, idTimer);
    }

    @Override
    public void clearTimer(int idTimer) {

        timeEventsImp.clearTimer(idTimer);
    }
}
