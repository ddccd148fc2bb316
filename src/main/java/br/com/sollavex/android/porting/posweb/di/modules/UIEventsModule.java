/*
 * Binds the two UI event types: the native side is a new Java2CUiEventsNative on each call, and
 * the coordinator is a Java2CUiEventsIMP wrapped around whatever native instance is injected.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.java2c.Java2CUiEventsIMP;
import br.com.sollavex.android.porting.posweb.components.java2c.Java2CUiEventsNative;

import dagger.Provides;

@dagger.Module
public class UIEventsModule {

    @Provides
    public PwBrowserContract.Native.UiEvents providesJava2CUiEventsNative() {
        return new Java2CUiEventsNative();
    }

    @Provides
    PwBrowserContract.Java2C.UIEventsCoord providesJava2CUiEvents(PwBrowserContract.Native.UiEvents java2CUiEvents_Native)

    {
        return new Java2CUiEventsIMP(java2CUiEvents_Native);
    }
}
