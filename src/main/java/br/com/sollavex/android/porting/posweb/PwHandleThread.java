/*
 * Runs a named HandlerThread at priority -2, and prepareHandler lets callers invoke its
 * looper-prepared hook directly.
 */
package br.com.sollavex.android.porting.posweb;

import android.os.HandlerThread;

public class PwHandleThread extends HandlerThread {


    public PwHandleThread(String name) {
        // -2: foreground thread priority
        super(name, -2);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
    }

    public void prepareHandler() {
        onLooperPrepared();
    }
}
