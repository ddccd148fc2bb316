/*
 * Builds and hands out the app's Dagger object graphs in a fixed order. initDI loads the native
 * library and creates the application-wide component. getApplicationDepsComponent then builds,
 * once, a component that depends on it, using a screen width, a payment flag and a platform
 * module. buildApplicationDepsComponent creates a fresh main component on top of both on each
 * call. The two shared components are held in fields and reused, and most modules come from public
 * factory methods, so a subclass can override those to supply a different module.
 */
package br.com.sollavex.android.porting.posweb.di;

import android.content.Context;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.di.components.ApplicationComponent;
import br.com.sollavex.android.porting.posweb.di.components.ApplicationDepsComponent;
import br.com.sollavex.android.porting.posweb.di.components.DaggerApplicationComponent;
import br.com.sollavex.android.porting.posweb.di.components.DaggerApplicationDepsComponent;
import br.com.sollavex.android.porting.posweb.di.components.DaggerPWMainComponent;
import br.com.sollavex.android.porting.posweb.di.components.PWMainComponent;
import br.com.sollavex.android.porting.posweb.di.modules.AndroidModule;
import br.com.sollavex.android.porting.posweb.di.modules.AssetsModule;
import br.com.sollavex.android.porting.posweb.di.modules.BrowserActionsModule;
import br.com.sollavex.android.porting.posweb.di.modules.DfcModule;
import br.com.sollavex.android.porting.posweb.di.modules.ExecutorModule;
import br.com.sollavex.android.porting.posweb.di.modules.InfrastructureModule;
import br.com.sollavex.android.porting.posweb.di.modules.LogModule;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule;
import br.com.sollavex.android.porting.posweb.di.modules.PWMainModule;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenConstructorModule;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenInitializerModule;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenRuntimeModule;
import br.com.sollavex.android.porting.posweb.di.modules.TimerEventsModule;
import br.com.sollavex.android.porting.posweb.di.modules.UIEventsModule;

import com.sylefen.pwhal.common.PlatModuleContract;

public class DIResolver {
    /**
     * Set only by initDI and null until then; getApplicationDepsComponent passes it unchanged to
     * the dependent component's builder.
     */
    protected ApplicationComponent applicationComponent;
    private ApplicationDepsComponent applicationDepsComponent;
    /**
     * Cached modules for the dependent component. Each is created at most once per resolver and
     * never cleared, so their constructor arguments come from the first call of
     * getApplicationDepsComponent.
     */
    private PINPadModule pinpadModule;
    private BrowserActionsModule browserActionsModule;
    private ScreenConstructorModule screenConstructorModule;
    private ScreenRuntimeModule screenRuntimeModule;
    private PlatModuleCommon platModuleCommon;



    public DIResolver() {
    }

    /**
     * Loads the native library prdposwebandroid through System.loadLibrary, which throws
     * UnsatisfiedLinkError when the library cannot be found.
     */
    public void loadPWLibrary() {
        System.loadLibrary("prdposwebandroid");
    }

    public void initDI(Context context) {
        // The library is loaded before the builder runs, so it is present by the time module code
        // executes.
        loadPWLibrary();
        // Only AndroidModule needs the Context. The five modules obtained through the get methods
        // can be replaced by overriding those methods, while AndroidModule, AssetsModule,
        // ExecutorModule and LogModule are always created here directly.
        applicationComponent = DaggerApplicationComponent.builder()
                .androidModule(new AndroidModule(context))
                .assetsModule(new AssetsModule())
                .dfcModule(getDfcModule())
                .infrastructureModule(getInfrastructureModule())
                .screenInitializerModule(getScreenInitializerModule())
                .uIEventsModule(getUIEventsModule())
                .executorModule(new ExecutorModule())
                .timerEventsModule(getTimerEventsModule())
                .logModule(new LogModule())
                .build();
    }


    public ScreenInitializerModule getScreenInitializerModule() {
        return new ScreenInitializerModule();
    }

    public TimerEventsModule getTimerEventsModule() {
        return new TimerEventsModule();
    }

    public DfcModule getDfcModule() {
        return new DfcModule();
    }

    public UIEventsModule getUIEventsModule() {
        return new UIEventsModule();
    }

    public InfrastructureModule getInfrastructureModule() {
        return new InfrastructureModule();
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    /**
     * Builds the dependent component on the first call and returns that same instance afterwards,
     * ignoring the arguments of later calls. For example, a first call with screenWidth 320 and a
     * later one with 480 both return a component whose screen modules were made with 320. initDI
     * must run first, because the builder receives applicationComponent.
     */
    public ApplicationDepsComponent getApplicationDepsComponent(int screenWidth, boolean isPaymentRequest, PlatModuleContract platModule) {
        if( applicationDepsComponent == null ) {
            if (pinpadModule == null) {
                pinpadModule = getPINPadModule();
            }
            if (browserActionsModule == null) {
                browserActionsModule = getBrowserActionsModule(isPaymentRequest);
            }
            if (screenConstructorModule == null) {
                screenConstructorModule = getScreenConstructorModule(screenWidth);
            }
            if (screenRuntimeModule == null) {
                screenRuntimeModule = getScreenRuntimeModule(screenWidth);
            }
            if ( platModuleCommon == null) {
                platModuleCommon = getPlatModule(platModule);
            }

            applicationDepsComponent = DaggerApplicationDepsComponent.builder()
                    .applicationComponent(applicationComponent)
                    .browserActionsModule(browserActionsModule)
                    .screenConstructorModule(screenConstructorModule)
                    .screenRuntimeModule(screenRuntimeModule)
                    .pINPadModule(pinpadModule).platModuleCommon(platModuleCommon).build();
        }
        return applicationDepsComponent;
    }

    /**
     * Creates a new PWMainComponent on every call, with its own PWMainModule holding the given
     * navigator and width. The application and dependent components underneath are the shared
     * cached ones, so the width in PWMainModule can differ from the width the dependent component
     * was built with.
     */
    public PWMainComponent buildApplicationDepsComponent(int screenWidth, boolean isPaymentRequest, PwBrowserContract.View pwNavigator, PlatModuleContract platModule){
        return DaggerPWMainComponent.builder()
                .applicationComponent(getApplicationComponent())
                .pWMainModule(new PWMainModule(pwNavigator, screenWidth))
                .applicationDepsComponent(getApplicationDepsComponent(screenWidth, isPaymentRequest, platModule))
                .build();
    }

    public PINPadModule getPINPadModule() {
        return new PINPadModule();
    }

    public BrowserActionsModule getBrowserActionsModule(boolean isPaymentRequest) {
        return new BrowserActionsModule(isPaymentRequest);
    }

    public ScreenConstructorModule getScreenConstructorModule(int screenWidth) {
        return new ScreenConstructorModule(screenWidth);
    }
    public ScreenRuntimeModule getScreenRuntimeModule(int screenWidth) {
        return new ScreenRuntimeModule(screenWidth);
    }
    public PlatModuleCommon getPlatModule(PlatModuleContract platModule){
        return new PlatModuleCommon(platModule);
    }
}
