/*
 * Assembles the application's dependency graph from five modules plus an ApplicationComponent,
 * which supplies the Android Context and SharedPreferences. The Builder collects these inputs and
 * the constructor stores them, then initialize sets up cached providers for the screen-constructor
 * chain and the Bluetooth cord device. Those cached objects are created on first request and then
 * reused. Every other getter calls its module's provide method on each request, so whether a fresh
 * object comes back depends on that module. Private helpers build the LocationResolver, Bluetooth
 * discoverer and PinpadUtil that the public getters need, null-checking the Context and
 * SharedPreferences on every call.
 */
package br.com.sollavex.android.porting.posweb.di.components;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.bluetooth.BluetoothDeviceDiscover;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.SurfaceConstructor;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.WidgetConstructor;
import br.com.sollavex.android.porting.posweb.di.modules.BrowserActionsModule;
import br.com.sollavex.android.porting.posweb.di.modules.BrowserActionsModule_ProvidesBrowserActionNativeFactory;
import br.com.sollavex.android.porting.posweb.di.modules.BrowserActionsModule_ProvidesJava2CBrowserActionsFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule_ProvidesBluetoothFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule_ProvidesLibSharedDeviceResolverFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule_ProvidesNnativePinPadCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule_ProvidesPinPadCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PINPadModule_ProvidesPinpadUtilFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesCoordinatorContractSystemFunctionsFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesCoordinatorContractSystemInfoFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesEventDeviceImpFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesNetorkFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesNfcCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesPinPadPwHalFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesPrinterCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesScannerFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PlatModuleCommon_ProvidesSmartCardCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenConstructorModule;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenConstructorModule_ProvidesC2javaScreenConstructorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenConstructorModule_ProvidesJavaObjMapperFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenConstructorModule_ProvidesSurfaceConstructorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenConstructorModule_ProvidesWidgetConstructorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenRuntimeModule;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenRuntimeModule_ProvidesJavaObjMapperFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenRuntimeModule_ProvidesLocationResolverFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenRuntimeModule_ProvidesScreenRunTimeCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.location.LocationResolver;
import br.com.sollavex.android.porting.posweb.pp.PinpadUtil;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;
import com.sylefen.pwhal.common.defaultimp.bluetooth.BluetoothCordDeviceImp;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Instances are created only through builder().build(), because the constructor is private.
 */
public final class DaggerApplicationDepsComponent implements ApplicationDepsComponent {
  /**
   * Modules are kept as fields because the uncached getters call into them again on every request;
   * ScreenConstructorModule is absent here because only initialize uses it.
   */
  private final PlatModuleCommon platModuleCommon;

  private final ScreenRuntimeModule screenRuntimeModule;

  private final BrowserActionsModule browserActionsModule;

  private final PINPadModule pINPadModule;

  /**
   * Parent component queried on each call for Context and SharedPreferences, rather than caching
   * them here.
   */
  private final ApplicationComponent applicationComponent;

  /**
   * Providers wrapped in DoubleCheck, so each yields one shared instance for the lifetime of this
   * component.
   */
  private Provider<SurfaceConstructor> providesSurfaceConstructorProvider;

  private Provider<WidgetConstructor> providesWidgetConstructorProvider;

  private Provider<PwBrowserContract.Native.JavaObjMapper> providesJavaObjMapperProvider;

  private Provider<PwBrowserContract.C2java.ScreenConstructor> providesC2javaScreenConstructorProvider;

  private Provider<BluetoothCordDeviceImp> providesBluetoothProvider;

  /**
   * Fields are assigned before initialize runs, although initialize reads only its parameters.
   */
  private DaggerApplicationDepsComponent(
      ScreenConstructorModule screenConstructorModuleParam,
      PINPadModule pINPadModuleParam,
      ScreenRuntimeModule screenRuntimeModuleParam,
      BrowserActionsModule browserActionsModuleParam,
      PlatModuleCommon platModuleCommonParam,
      ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
    this.screenRuntimeModule = screenRuntimeModuleParam;
    this.browserActionsModule = browserActionsModuleParam;
    this.pINPadModule = pINPadModuleParam;
    this.platModuleCommon = platModuleCommonParam;
    initialize(screenConstructorModuleParam, pINPadModuleParam, screenRuntimeModuleParam, browserActionsModuleParam, platModuleCommonParam, applicationComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the screen-constructor provider is given the surface, widget and mapper
   * providers, so those three must already be assigned, or it would capture null references.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ScreenConstructorModule screenConstructorModuleParam, final PINPadModule pINPadModuleParam, final ScreenRuntimeModule screenRuntimeModuleParam, final BrowserActionsModule browserActionsModuleParam, final PlatModuleCommon platModuleCommonParam, final ApplicationComponent applicationComponentParam) {
    // DoubleCheck memoizes the factory, so the module method runs once, on the first get(), and
    // later calls return that same object even across threads.
    this.providesSurfaceConstructorProvider = DoubleCheck.provider(ScreenConstructorModule_ProvidesSurfaceConstructorFactory.create(screenConstructorModuleParam));
    this.providesWidgetConstructorProvider = DoubleCheck.provider(ScreenConstructorModule_ProvidesWidgetConstructorFactory.create(screenConstructorModuleParam));
    this.providesJavaObjMapperProvider = DoubleCheck.provider(ScreenConstructorModule_ProvidesJavaObjMapperFactory.create(screenConstructorModuleParam));
    // Takes the three providers instead of their values, so building the screen constructor also
    // triggers, on first use, the creation of its surface, widget and mapper dependencies.
    this.providesC2javaScreenConstructorProvider = DoubleCheck.provider(ScreenConstructorModule_ProvidesC2javaScreenConstructorFactory.create(screenConstructorModuleParam, providesSurfaceConstructorProvider, providesWidgetConstructorProvider, providesJavaObjMapperProvider));
    // Because this provider is cached, every coordinator returned by getPinpadCoordinator receives
    // the same BluetoothCordDeviceImp.
    this.providesBluetoothProvider = DoubleCheck.provider(PINPadModule_ProvidesBluetoothFactory.create(pINPadModuleParam));
  }

  @Override
  public PwBrowserContract.C2java.ScreenConstructor getScreenConstructor() {
    return providesC2javaScreenConstructorProvider.get();
  }

  @Override
  public PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord getScreenRuntimeCoordinator() {
    return ScreenRuntimeModule_ProvidesScreenRunTimeCoordinatorFactory.providesScreenRunTimeCoordinator(screenRuntimeModule, getLocationResolver(), ScreenRuntimeModule_ProvidesJavaObjMapperFactory.providesJavaObjMapper(screenRuntimeModule));
  }

  @Override
  public PwBrowserContract.Java2C.BrowserActions getBrowserActions() {
    return BrowserActionsModule_ProvidesJava2CBrowserActionsFactory.providesJava2CBrowserActions(browserActionsModule, Preconditions.checkNotNull(applicationComponent.getContext(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.getSharedPreferences(), "Cannot return null from a non-@Nullable component method"), BrowserActionsModule_ProvidesBrowserActionNativeFactory.providesBrowserActionNative(browserActionsModule));
  }

  @Override
  public PwBrowserContract.Java2C.PinPadCoordinator getPinpadCoordinator() {
    return PINPadModule_ProvidesPinPadCoordinatorFactory.providesPinPadCoordinator(pINPadModule, PINPadModule_ProvidesNnativePinPadCoordinatorFactory.providesNnativePinPadCoordinator(pINPadModule), getBluetoothDeviceDiscover(), providesBluetoothProvider.get(), getPinpadUtil());
  }

  @Override
  public CoordinatorContract.Contactless getContactlessCoordinator() {
    return PlatModuleCommon_ProvidesNfcCoordinatorFactory.providesNfcCoordinator(platModuleCommon);
  }

  @Override
  public Hal.Smartcard getSmartCardCoordinator() {
    return PlatModuleCommon_ProvidesSmartCardCoordinatorFactory.providesSmartCardCoordinator(platModuleCommon);
  }

  @Override
  public Hal.Scanner getScannerCoordinator() {
    return PlatModuleCommon_ProvidesScannerFactory.providesScanner(platModuleCommon);
  }

  @Override
  public Hal.Printer getPrinter() {
    return PlatModuleCommon_ProvidesPrinterCoordinatorFactory.providesPrinterCoordinator(platModuleCommon);
  }

  @Override
  public CoordinatorContract.PinPadInterface getCoordinatorPinPadPW_HAL() {
    return PlatModuleCommon_ProvidesPinPadPwHalFactory.providesPinPadPwHal(platModuleCommon);
  }

  @Override
  public CoordinatorContract.SystemInfo getCoordinatorSystemInfo() {
    return PlatModuleCommon_ProvidesCoordinatorContractSystemInfoFactory.providesCoordinatorContractSystemInfo(platModuleCommon);
  }

  @Override
  public CoordinatorContract.SystemFunctions getCoordinatorContractSystemFunctions() {
    return PlatModuleCommon_ProvidesCoordinatorContractSystemFunctionsFactory.providesCoordinatorContractSystemFunctions(platModuleCommon);
  }

  @Override
  public Hal.Event getEvent() {
    return PlatModuleCommon_ProvidesEventDeviceImpFactory.providesEventDeviceImp(platModuleCommon);
  }

  @Override
  public Hal.Network getNetwork() {
    return PlatModuleCommon_ProvidesNetorkFactory.providesNetork(platModuleCommon);
  }

  /**
   * Requires a non-null Context from the parent component, which is queried again on each
   * screen-runtime request.
   */
  private LocationResolver getLocationResolver() {
    return ScreenRuntimeModule_ProvidesLocationResolverFactory.providesLocationResolver(screenRuntimeModule, Preconditions.checkNotNull(applicationComponent.getContext(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Built from SharedPreferences on each pinpad-coordinator request.
   */
  private BluetoothDeviceDiscover getBluetoothDeviceDiscover() {
    return PINPadModule_ProvidesLibSharedDeviceResolverFactory.providesLibSharedDeviceResolver(pINPadModule, Preconditions.checkNotNull(applicationComponent.getSharedPreferences(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Needs the Context, so a missing Context fails here with NullPointerException.
   */
  private PinpadUtil getPinpadUtil() {
    return PINPadModule_ProvidesPinpadUtilFactory.providesPinpadUtil(pINPadModule, Preconditions.checkNotNull(applicationComponent.getContext(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Collects the module instances; every setter returns this so calls can be chained in any order.
   */
  public static final class Builder {
    private ScreenConstructorModule screenConstructorModule;

    private PINPadModule pINPadModule;

    private ScreenRuntimeModule screenRuntimeModule;

    private BrowserActionsModule browserActionsModule;

    private PlatModuleCommon platModuleCommon;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * Each setter rejects null immediately, so an explicit null fails at the setter rather than in
     * build.
     */
    public Builder screenConstructorModule(ScreenConstructorModule screenConstructorModule) {
      this.screenConstructorModule = Preconditions.checkNotNull(screenConstructorModule);
      return this;
    }

    public Builder pINPadModule(PINPadModule pINPadModule) {
      this.pINPadModule = Preconditions.checkNotNull(pINPadModule);
      return this;
    }

    public Builder screenRuntimeModule(ScreenRuntimeModule screenRuntimeModule) {
      this.screenRuntimeModule = Preconditions.checkNotNull(screenRuntimeModule);
      return this;
    }

    public Builder browserActionsModule(BrowserActionsModule browserActionsModule) {
      this.browserActionsModule = Preconditions.checkNotNull(browserActionsModule);
      return this;
    }

    public Builder platModuleCommon(PlatModuleCommon platModuleCommon) {
      this.platModuleCommon = Preconditions.checkNotNull(platModuleCommon);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    /**
     * Validates the inputs and creates the component; a required input that was never set makes
     * checkBuilderRequirement throw IllegalStateException naming the missing class.
     */
    public ApplicationDepsComponent build() {
      Preconditions.checkBuilderRequirement(screenConstructorModule, ScreenConstructorModule.class);
      // PINPadModule is the only optional input: when it is left unset, a default instance from
      // its no-argument constructor is used.
      if (pINPadModule == null) {
        this.pINPadModule = new PINPadModule();
      }
      Preconditions.checkBuilderRequirement(screenRuntimeModule, ScreenRuntimeModule.class);
      Preconditions.checkBuilderRequirement(browserActionsModule, BrowserActionsModule.class);
      Preconditions.checkBuilderRequirement(platModuleCommon, PlatModuleCommon.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      // Argument order must match the private constructor's signature, with the screen-constructor
      // module first and the parent component last.
      return new DaggerApplicationDepsComponent(screenConstructorModule, pINPadModule, screenRuntimeModule, browserActionsModule, platModuleCommon, applicationComponent);
    }
  }
}
