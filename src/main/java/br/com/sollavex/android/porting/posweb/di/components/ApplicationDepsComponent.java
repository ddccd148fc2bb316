/*
 * Declares a DepsScope Dagger component that builds on ApplicationComponent and exposes hardware
 * and screen coordinators: scanner, network, printer, smartcard, contactless, PIN pad, screen
 * construction and runtime, browser actions, system info, system functions and events. Its modules
 * need a screen width, a payment flag and a platform module, which DIResolver passes in when it
 * builds its single cached instance.
 */
package br.com.sollavex.android.porting.posweb.di.components;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.di.modules.BrowserActionsModule;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenConstructorModule;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenRuntimeModule;
import br.com.sollavex.android.porting.posweb.di.scopes.DepsScope;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.Component;

/**
 * Bindings marked DepsScope in these modules live once per component instance; unscoped ones are
 * created per request.
 */
@DepsScope
@Component( dependencies = ApplicationComponent.class,
        modules = {ScreenConstructorModule.class, PINPadModule.class, ScreenRuntimeModule.class, BrowserActionsModule.class, PlatModuleCommon.class})
public interface ApplicationDepsComponent {
    Hal.Scanner getScannerCoordinator();
    Hal.Network getNetwork();
    Hal.Printer getPrinter();
    Hal.Smartcard getSmartCardCoordinator();
    CoordinatorContract.Contactless getContactlessCoordinator();
    PwBrowserContract.Java2C.PinPadCoordinator getPinpadCoordinator();
    PwBrowserContract.C2java.ScreenConstructor getScreenConstructor();
    PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord getScreenRuntimeCoordinator();
    PwBrowserContract.Java2C.BrowserActions getBrowserActions();
    CoordinatorContract.SystemInfo getCoordinatorSystemInfo();
    CoordinatorContract.PinPadInterface getCoordinatorPinPadPW_HAL();
    CoordinatorContract.SystemFunctions getCoordinatorContractSystemFunctions();
    Hal.Event getEvent();
}
