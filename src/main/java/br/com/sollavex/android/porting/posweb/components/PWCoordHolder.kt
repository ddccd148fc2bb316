package br.com.sollavex.android.porting.posweb.components

import br.com.sollavex.android.porting.posweb.PwBrowserContract
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator

/**
 * Agrupa camadas de acesso que localizam-se no lado PosWeb
 */
data class PWCoordHolder(val c2javaScreenConstructor: PwBrowserContract.C2java.ScreenConstructor,
                         val c2JavaInitializerScreen: PwBrowserContract.C2java.ScreenInitializer,
                         val screenRuntime: PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord,
                         val debugFLoatingControlActions: PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions,

                         val infrastructure: PwBrowserContract.C2java.Infra,

                         val java2cUiEvents: PwBrowserContract.Java2C.UIEventsCoord,
                         val java2cBrowserActions: PwBrowserContract.Java2C.BrowserActions,
                         val pinPadCoordinator: PwBrowserContract.Java2C.PinPadCoordinator,





                         var timerEvents: PWTimerEventsCoordinator
)
