/*
 * Dagger module for browser actions: it supplies a new native browser-action object per request
 * and wraps one in a Java2CBrowserActionsIMP kept on the module, so every later request returns
 * that first instance.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.java2c.Java2CBrowserActionsIMP;
import br.com.sollavex.android.porting.posweb.components.java2c.Java2CBrowserActionsNative;

import dagger.Module;
import dagger.Provides;

@Module
public class BrowserActionsModule {
    /**
     * Passed unchanged into the Java2CBrowserActionsIMP constructor.
     */
    private boolean hasCallingActivity;
    private Java2CBrowserActionsIMP java2CBrowserActionsIMP;

    public BrowserActionsModule(boolean hasCallingActivity) {
        this.hasCallingActivity = hasCallingActivity;
    }

    @Provides
    public PwBrowserContract.Native.BrowserAction providesBrowserActionNative(){
        return new Java2CBrowserActionsNative();
    }

    @Provides
    PwBrowserContract.Java2C.BrowserActions providesJava2CBrowserActions(Context context, SharedPreferences sharedPreferences,
                                                                         PwBrowserContract.Native.BrowserAction browserAction){
        // Created on the first request only; on later calls the Context, SharedPreferences and
        // native action arguments are ignored.
        if(java2CBrowserActionsIMP == null){
            java2CBrowserActionsIMP = new Java2CBrowserActionsIMP(context, hasCallingActivity, sharedPreferences, browserAction);
        }

        return java2CBrowserActionsIMP;
    }
}
