/*
 * Builds the CoordinatorHolder for Dagger by resolving eighteen collaborators from their providers
 * and passing them to PWMainModule.providesCoordinatorModule. The constructor and the static
 * create method only store the module and the providers, and nothing is resolved until get() is
 * called. get() reads every provider once, in declaration order, and hands the results to the
 * static providesCoordinatorModule. That method delegates to the module instance and turns a null
 * result into an immediate failure. The one module instance is reused by every get() call.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.CoordinatorHolder;
import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PWMainModule_ProvidesCoordinatorModuleFactory implements Factory<CoordinatorHolder> {
  /**
   * The module whose providesCoordinatorModule builds the holder. It is dereferenced on each
   * get(), so a null module fails there with a NullPointerException rather than at construction.
   */
  private final PWMainModule module;

  /**
   * This provider and the next eight supply the browser-side coordinators: the PwBrowserContract
   * interfaces and PWTimerEventsCoordinator.
   */
  private final Provider<PwBrowserContract.C2java.Infra> infraCoordinatorProvider;

  private final Provider<PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions> dfcActionsProvider;

  private final Provider<PwBrowserContract.Java2C.PinPadCoordinator> pinPadCoordinatorProvider;

  private final Provider<PwBrowserContract.C2java.ScreenInitializer> screenInitializerProvider;

  private final Provider<PWTimerEventsCoordinator> timerEventsProvider;

  private final Provider<PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord> screenRuntimeCoordinatorProvider;

  private final Provider<PwBrowserContract.C2java.ScreenConstructor> screenConstructorProvider;

  private final Provider<PwBrowserContract.Java2C.BrowserActions> browserActionsProvider;

  private final Provider<PwBrowserContract.Java2C.UIEventsCoord> uiEventsCoordProvider;

  private final Provider<Hal.Printer> platPrinterProvider;

  private final Provider<CoordinatorContract.PinPadInterface> androidPPPwHalProvider;

  private final Provider<CoordinatorContract.SystemInfo> systemInfoProvider;

  private final Provider<CoordinatorContract.Contactless> nfcCoordinatorProvider;

  private final Provider<CoordinatorContract.SystemFunctions> sysFuncsProvider;

  private final Provider<Hal.Smartcard> smartcardProvider;

  private final Provider<Hal.Scanner> scannerProvider;

  private final Provider<Hal.Event> eventProvider;

  private final Provider<Hal.Network> networkProvider;

  /**
   * Parameters are positional and all eighteen provider types are distinct, so a reordered
   * argument list fails type checking instead of silently swapping dependencies.
   */
  public PWMainModule_ProvidesCoordinatorModuleFactory(PWMainModule module,
      Provider<PwBrowserContract.C2java.Infra> infraCoordinatorProvider,
      Provider<PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions> dfcActionsProvider,
      Provider<PwBrowserContract.Java2C.PinPadCoordinator> pinPadCoordinatorProvider,
      Provider<PwBrowserContract.C2java.ScreenInitializer> screenInitializerProvider,
      Provider<PWTimerEventsCoordinator> timerEventsProvider,
      Provider<PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord> screenRuntimeCoordinatorProvider,
      Provider<PwBrowserContract.C2java.ScreenConstructor> screenConstructorProvider,
      Provider<PwBrowserContract.Java2C.BrowserActions> browserActionsProvider,
      Provider<PwBrowserContract.Java2C.UIEventsCoord> uiEventsCoordProvider,
      Provider<Hal.Printer> platPrinterProvider,
      Provider<CoordinatorContract.PinPadInterface> androidPPPwHalProvider,
      Provider<CoordinatorContract.SystemInfo> systemInfoProvider,
      Provider<CoordinatorContract.Contactless> nfcCoordinatorProvider,
      Provider<CoordinatorContract.SystemFunctions> sysFuncsProvider,
      Provider<Hal.Smartcard> smartcardProvider, Provider<Hal.Scanner> scannerProvider,
      Provider<Hal.Event> eventProvider, Provider<Hal.Network> networkProvider) {
    this.module = module;
    this.infraCoordinatorProvider = infraCoordinatorProvider;
    this.dfcActionsProvider = dfcActionsProvider;
    this.pinPadCoordinatorProvider = pinPadCoordinatorProvider;
    this.screenInitializerProvider = screenInitializerProvider;
    this.timerEventsProvider = timerEventsProvider;
    this.screenRuntimeCoordinatorProvider = screenRuntimeCoordinatorProvider;
    this.screenConstructorProvider = screenConstructorProvider;
    this.browserActionsProvider = browserActionsProvider;
    this.uiEventsCoordProvider = uiEventsCoordProvider;
    this.platPrinterProvider = platPrinterProvider;
    this.androidPPPwHalProvider = androidPPPwHalProvider;
    this.systemInfoProvider = systemInfoProvider;
    this.nfcCoordinatorProvider = nfcCoordinatorProvider;
    this.sysFuncsProvider = sysFuncsProvider;
    this.smartcardProvider = smartcardProvider;
    this.scannerProvider = scannerProvider;
    this.eventProvider = eventProvider;
    this.networkProvider = networkProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are queried in field order. If
   * one throws, the providers after it are not queried and no holder is built.
   */
  @Override
  public CoordinatorHolder get() {
    return providesCoordinatorModule(
        module, 
        infraCoordinatorProvider.get(), 
        dfcActionsProvider.get(), 
        pinPadCoordinatorProvider.get(), 
        screenInitializerProvider.get(), 
        timerEventsProvider.get(), 
        screenRuntimeCoordinatorProvider.get(), 
        screenConstructorProvider.get(), 
        browserActionsProvider.get(), 
        uiEventsCoordProvider.get(), 
        platPrinterProvider.get(), 
        androidPPPwHalProvider.get(), 
        systemInfoProvider.get(), 
        nfcCoordinatorProvider.get(), 
        sysFuncsProvider.get(), 
        smartcardProvider.get(), 
        scannerProvider.get(), 
        eventProvider.get(), 
        networkProvider.get());
  }

  /**
   * Static counterpart of the constructor with the same argument order; it stores the providers
   * without calling them.
   */
  public static PWMainModule_ProvidesCoordinatorModuleFactory create(PWMainModule module,
      Provider<PwBrowserContract.C2java.Infra> infraCoordinatorProvider,
      Provider<PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions> dfcActionsProvider,
      Provider<PwBrowserContract.Java2C.PinPadCoordinator> pinPadCoordinatorProvider,
      Provider<PwBrowserContract.C2java.ScreenInitializer> screenInitializerProvider,
      Provider<PWTimerEventsCoordinator> timerEventsProvider,
      Provider<PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord> screenRuntimeCoordinatorProvider,
      Provider<PwBrowserContract.C2java.ScreenConstructor> screenConstructorProvider,
      Provider<PwBrowserContract.Java2C.BrowserActions> browserActionsProvider,
      Provider<PwBrowserContract.Java2C.UIEventsCoord> uiEventsCoordProvider,
      Provider<Hal.Printer> platPrinterProvider,
      Provider<CoordinatorContract.PinPadInterface> androidPPPwHalProvider,
      Provider<CoordinatorContract.SystemInfo> systemInfoProvider,
      Provider<CoordinatorContract.Contactless> nfcCoordinatorProvider,
      Provider<CoordinatorContract.SystemFunctions> sysFuncsProvider,
      Provider<Hal.Smartcard> smartcardProvider, Provider<Hal.Scanner> scannerProvider,
      Provider<Hal.Event> eventProvider, Provider<Hal.Network> networkProvider) {
    return new PWMainModule_ProvidesCoordinatorModuleFactory(module, infraCoordinatorProvider, dfcActionsProvider, pinPadCoordinatorProvider, screenInitializerProvider, timerEventsProvider, screenRuntimeCoordinatorProvider, screenConstructorProvider, browserActionsProvider, uiEventsCoordProvider, platPrinterProvider, androidPPPwHalProvider, systemInfoProvider, nfcCoordinatorProvider, sysFuncsProvider, smartcardProvider, scannerProvider, eventProvider, networkProvider);
  }

  /**
   * Can be called directly with already-resolved instances, bypassing the providers. It is the
   * single place where the module method is invoked and its result is checked.
   */
  public static CoordinatorHolder providesCoordinatorModule(PWMainModule instance,
      PwBrowserContract.C2java.Infra infraCoordinator,
      PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions dfcActions,
      PwBrowserContract.Java2C.PinPadCoordinator pinPadCoordinator,
      PwBrowserContract.C2java.ScreenInitializer screenInitializer,
      PWTimerEventsCoordinator timerEvents,
      PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord screenRuntimeCoordinator,
      PwBrowserContract.C2java.ScreenConstructor screenConstructor,
      PwBrowserContract.Java2C.BrowserActions browserActions,
      PwBrowserContract.Java2C.UIEventsCoord uiEventsCoord, Hal.Printer platPrinter,
      CoordinatorContract.PinPadInterface androidPPPwHal, CoordinatorContract.SystemInfo systemInfo,
      CoordinatorContract.Contactless nfcCoordinator, CoordinatorContract.SystemFunctions sysFuncs,
      Hal.Smartcard smartcard, Hal.Scanner scanner, Hal.Event event, Hal.Network network) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
    // module returns null, so a null holder never reaches an injection site.
    return Preconditions.checkNotNull(instance.providesCoordinatorModule(infraCoordinator, dfcActions, pinPadCoordinator, screenInitializer, timerEvents, screenRuntimeCoordinator, screenConstructor, browserActions, uiEventsCoord, platPrinter, androidPPPwHal, systemInfo, nfcCoordinator, sysFuncs, smartcard, scanner, event, network), "Cannot return null from a non-@Nullable @Provides method");
  }
}
