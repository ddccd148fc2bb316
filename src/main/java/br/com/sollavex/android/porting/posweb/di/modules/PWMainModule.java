/*
 * Builds the per-activity presenter and the coordinator holder it uses. The view comes from the
 * module's constructor, not from the graph. Coordinators from the graph are split into two groups:
 * platform (Hal and CoordinatorContract types) and browser (PwBrowserContract types). Each group
 * is wrapped in a holder, and both holders go into one CoordinatorHolder, which the presenter then
 * receives.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.CoordinatorHolder;
import br.com.sollavex.android.porting.posweb.Presenter;
import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.PWCoordHolder;
import br.com.sollavex.android.porting.posweb.components.PlatCoordHolder;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;
import br.com.sollavex.android.porting.posweb.di.scopes.PerActivity;
import br.com.sollavex.android.porting.posweb.executor.PWExecutor;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.Provides;

@dagger.Module
public class PWMainModule {

    /**
     * Passed by the caller of the constructor and used only as the base of the presenter builder.
     */
    private final PwBrowserContract.View view;
    private final int screenWidth;

    /**
     * Must be created with the activity's view before the component is built, since Dagger cannot
     * supply the view itself.
     */
    public PWMainModule(PwBrowserContract.View view, int screenWidth) {
        this.view = view;
        this.screenWidth = screenWidth;
    }

    /**
     * PerActivity scope gives one presenter per component of that scope, so the builder runs once
     * there.
     */
    @PerActivity
    @Provides
    PwBrowserContract.Presenter providesPresenter(
            PWExecutor pwExecutor,
            PwBrowserContract.PWAssetsManager pwAssetsManager,
            CoordinatorHolder coordinatorHolder,
            PwBrowserContract.PWLogManager pwLogManager
    ) {
        // The builder starts from the stored view, and each with call adds one dependency before
        // build() makes the presenter.
        return new Presenter.Builder(view)
                .withPWAssetsManager(pwAssetsManager)
                .withPWExecutor(pwExecutor)
                .withCoordinatorHolder(coordinatorHolder)
                .withPWLogManager((pwLogManager))
                .build();

    }

    /**
     * PerActivity scope means one holder per component, so the presenter and any other consumer in
     * that scope share the same coordinators.
     */
    @PerActivity
    @Provides
    CoordinatorHolder providesCoordinatorModule(
            PwBrowserContract.C2java.Infra infraCoordinator,
            PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions dfcActions,
            PwBrowserContract.Java2C.PinPadCoordinator pinPadCoordinator,
            PwBrowserContract.C2java.ScreenInitializer screenInitializer,
            PWTimerEventsCoordinator timerEvents,
            PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord screenRuntimeCoordinator,
            PwBrowserContract.C2java.ScreenConstructor screenConstructor,
            PwBrowserContract.Java2C.BrowserActions browserActions,
            PwBrowserContract.Java2C.UIEventsCoord uiEventsCoord,
            Hal.Printer platPrinter,
            CoordinatorContract.PinPadInterface androidPPPwHal,
            CoordinatorContract.SystemInfo systemInfo,
            CoordinatorContract.Contactless nfcCoordinator,
            CoordinatorContract.SystemFunctions sysFuncs,
            Hal.Smartcard smartcard,
            Hal.Scanner scanner,
            Hal.Event event,
            Hal.Network network
    ) {

        // The arguments follow PlatCoordHolder's constructor order, which differs from this
        // method's parameter order. For example, sysFuncs comes first here but near the end of the
        // parameter list.
        PlatCoordHolder platCoordHolder = new PlatCoordHolder(
                sysFuncs,
                androidPPPwHal,
                systemInfo,
                nfcCoordinator,
                smartcard,
                platPrinter,
                scanner,
                event,
                network
        );

        // Gathers the browser-side coordinators in PWCoordHolder's constructor order, including
        // the PIN pad coordinator that PINPadModule stores and reuses.
        PWCoordHolder PwCoordHolder = new PWCoordHolder(
                screenConstructor,
                screenInitializer,
                screenRuntimeCoordinator,
                dfcActions,
                infraCoordinator,
                uiEventsCoord,
                browserActions,
                pinPadCoordinator,
                timerEvents
        );
        // The platform holder goes first and the browser holder second, matching
        // CoordinatorHolder's constructor.
        return new CoordinatorHolder(platCoordHolder, PwCoordHolder);
    }

}
