/*
 * Declares the application-wide Dagger component over nine modules and the objects it exposes:
 * Android context and preferences, native-bridge coordinators, assets, logging, an executor, a
 * looper, timers and system info. It carries no scope annotation. Its provision methods are the
 * only bindings that components declaring it as a dependency, such as ApplicationDepsComponent,
 * can reach.
 */
package br.com.sollavex.android.porting.posweb.di.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;
import br.com.sollavex.android.porting.posweb.di.modules.AndroidModule;
import br.com.sollavex.android.porting.posweb.di.modules.AssetsModule;
import br.com.sollavex.android.porting.posweb.di.modules.DfcModule;
import br.com.sollavex.android.porting.posweb.di.modules.ExecutorModule;
import br.com.sollavex.android.porting.posweb.di.modules.InfrastructureModule;
import br.com.sollavex.android.porting.posweb.di.modules.LogModule;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenInitializerModule;
import br.com.sollavex.android.porting.posweb.di.modules.TimerEventsModule;
import br.com.sollavex.android.porting.posweb.di.modules.UIEventsModule;
import br.com.sollavex.android.porting.posweb.executor.PWExecutor;

import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil;

import dagger.Component;

/**
 * AndroidModule is the one module the builder insists on, because it is constructed from a
 * Context; the other eight have no-argument constructors and default when left unset.
 */
@Component(modules = {AndroidModule.class, InfrastructureModule.class, DfcModule.class, ScreenInitializerModule.class, UIEventsModule.class, AssetsModule.class, ExecutorModule.class, TimerEventsModule.class, LogModule.class})
public interface ApplicationComponent {
    Context getContext();

    SharedPreferences getSharedPreferences();

    PwBrowserContract.C2java.Infra getInfracoordinator();

    PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions getDFCCoordinator();

    PwBrowserContract.C2java.ScreenInitializer getScreenInitializer();

    PwBrowserContract.Java2C.UIEventsCoord getJava2CUiEvents();

    PwBrowserContract.PWAssetsManager getAssetsManager();

    PwBrowserContract.PWLogManager getLogManager();

    PWExecutor getExecutor();

    // Exposed so that dependent components can obtain the Looper that ExecutorModule provides.
    Looper getLooper();

    PWTimerEventsCoordinator getTimerEventsModule();

    SystemInfoUtil getSystemInfoUtil();
}
