/*
 * Dagger module that owns a dedicated PwHandleThread named BrowserThread, started in its
 * constructor, and supplies that thread's Looper and a BrowserThreadHandler bound to it as the
 * PWExecutor.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.os.Looper;

import br.com.sollavex.android.porting.posweb.PwHandleThread;
import br.com.sollavex.android.porting.posweb.executor.BrowserThreadHandler;
import br.com.sollavex.android.porting.posweb.executor.PWExecutor;

import dagger.Module;
import dagger.Provides;

@Module
public class ExecutorModule {

    /**
     * Thread on which the browser work is executed.
     */
    private PwHandleThread pwHandleThread;

    public ExecutorModule(){

        pwHandleThread = new PwHandleThread("BrowserThread");
        // prepareHandler is called before start, in this order; each module instance starts its
        // own thread.
        pwHandleThread.prepareHandler();
        pwHandleThread.start();
    }

    @Provides
    Looper providesLooper(){
        return pwHandleThread.getLooper();
    }

    @Provides PWExecutor providesPWExecutor(Looper looper){
        return new BrowserThreadHandler(looper);
    }
}
