/*
 * Runs tasks in posting order on the thread of the given Looper through a Handler; quit() stops
 * that looper, ending its queue.
 */
package br.com.sollavex.android.porting.posweb.executor;

import android.os.Handler;
import android.os.Looper;

public class BrowserThreadHandler implements PWExecutor{
    private Handler handler;

    public BrowserThreadHandler(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public void execute(Runnable r) {
        handler.post(r);
    }

    @Override
    public void quit() {
        handler.getLooper().quit();
    }
}
