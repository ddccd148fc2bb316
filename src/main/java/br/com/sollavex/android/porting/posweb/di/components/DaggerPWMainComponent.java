/*
 * Builds the object graph that hands out one browser presenter per component instance. The builder
 * collects a module and two parent components. Initialize then wires twenty-one adapter providers,
 * each forwarding to a getter on one of those parents, and wraps the module's coordinator-holder
 * and presenter factories in DoubleCheck so each object is made once per component. When
 * getPresenter runs, the presenter factory asks for the executor, assets manager, cached
 * coordinator holder and log manager, and the holder factory asks for eighteen coordinator and
 * hardware-layer objects. A parent getter that returns null makes its adapter throw.
 */
package br.com.sollavex.android.porting.posweb.di.components;

import br.com.sollavex.android.porting.posweb.CoordinatorHolder;
import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;
import br.com.sollavex.android.porting.posweb.di.modules.PWMainModule;
import br.com.sollavex.android.porting.posweb.di.modules.PWMainModule_ProvidesCoordinatorModuleFactory;
import br.com.sollavex.android.porting.posweb.di.modules.PWMainModule_ProvidesPresenterFactory;
import br.com.sollavex.android.porting.posweb.executor.PWExecutor;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPWMainComponent implements PWMainComponent {
  /**
   * The adapter providers do no caching of their own: each get calls the parent getter again.
   * Eight of them read ApplicationComponent (this one, assets manager, infra, DFC, screen
   * initializer, timer events, UI events, log manager) and the other thirteen read
   * ApplicationDepsComponent.
   */
  private Provider<PWExecutor> getExecutorProvider;

  /**
   * Read only by the presenter factory, as are the executor and log manager providers, while the
   * eighteen providers from infra to network feed only the coordinator holder factory.
   */
  private Provider<PwBrowserContract.PWAssetsManager> getAssetsManagerProvider;

  private Provider<PwBrowserContract.C2java.Infra> getInfracoordinatorProvider;

  private Provider<PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions> getDFCCoordinatorProvider;

  private Provider<PwBrowserContract.Java2C.PinPadCoordinator> getPinpadCoordinatorProvider;

  private Provider<PwBrowserContract.C2java.ScreenInitializer> getScreenInitializerProvider;

  private Provider<PWTimerEventsCoordinator> getTimerEventsModuleProvider;

  private Provider<PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord> getScreenRuntimeCoordinatorProvider;

  private Provider<PwBrowserContract.C2java.ScreenConstructor> getScreenConstructorProvider;

  private Provider<PwBrowserContract.Java2C.BrowserActions> getBrowserActionsProvider;

  private Provider<PwBrowserContract.Java2C.UIEventsCoord> getJava2CUiEventsProvider;

  private Provider<Hal.Printer> getPrinterProvider;

  private Provider<CoordinatorContract.PinPadInterface> getCoordinatorPinPadPW_HALProvider;

  private Provider<CoordinatorContract.SystemInfo> getCoordinatorSystemInfoProvider;

  private Provider<CoordinatorContract.Contactless> getContactlessCoordinatorProvider;

  private Provider<CoordinatorContract.SystemFunctions> getCoordinatorContractSystemFunctionsProvider;

  private Provider<Hal.Smartcard> getSmartCardCoordinatorProvider;

  private Provider<Hal.Scanner> getScannerCoordinatorProvider;

  private Provider<Hal.Event> getEventProvider;

  private Provider<Hal.Network> getNetworkProvider;

  /**
   * A caching provider, so a repeated get returns the same holder for the life of this component
   * rather than rebuilding it from the eighteen providers above.
   */
  private Provider<CoordinatorHolder> providesCoordinatorModuleProvider;

  private Provider<PwBrowserContract.PWLogManager> getLogManagerProvider;

  /**
   * A caching presenter provider: every getPresenter call on this component returns one instance,
   * while a component from another build call gets its own.
   */
  private Provider<PwBrowserContract.Presenter> providesPresenterProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that all three
   * arguments were set to non-null values.
   */
  private DaggerPWMainComponent(PWMainModule pWMainModuleParam, ApplicationComponent applicationComponentParam, ApplicationDepsComponent applicationDepsComponentParam) {
      initialize(pWMainModuleParam, applicationComponentParam, applicationDepsComponentParam);
  }

  /**
   * Set all three dependencies on the returned builder, then call build; a dependency left unset
   * fails in build, not here.
   */
  public static Builder builder() {
      return new Builder();
  }

  /**
   * Assignment order matters because each create call receives the field values as they are at
   * that moment. A provider must be assigned before any step that passes it on, or a factory would
   * be handed null and fail when it asks for that dependency.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final PWMainModule pWMainModuleParam, final ApplicationComponent applicationComponentParam, final ApplicationDepsComponent applicationDepsComponentParam) {
    // Only stores the parent reference; getExecutor is called later, each time this provider's get
    // runs.
    this.getExecutorProvider = new ExecutorProvider(applicationComponentParam);
    this.getAssetsManagerProvider = new AssetsManagerProvider(applicationComponentParam);
    this.getInfracoordinatorProvider = new InfracoordinatorProvider(applicationComponentParam);
    this.getDFCCoordinatorProvider = new DFCCoordinatorProvider(applicationComponentParam);
    // The source of each provider is fixed by which parent is passed here and which getter its
    // class calls. This one takes ApplicationDepsComponent even though its neighbours take
    // ApplicationComponent.
    this.getPinpadCoordinatorProvider = new PinpadCoordinatorProvider(applicationDepsComponentParam);
    this.getScreenInitializerProvider = new ScreenInitializerProvider(applicationComponentParam);
    this.getTimerEventsModuleProvider = new TimerEventsModuleProvider(applicationComponentParam);
    this.getScreenRuntimeCoordinatorProvider = new ScreenRuntimeCoordinatorProvider(applicationDepsComponentParam);
    this.getScreenConstructorProvider = new ScreenConstructorProvider(applicationDepsComponentParam);
    this.getBrowserActionsProvider = new BrowserActionsProvider(applicationDepsComponentParam);
    this.getJava2CUiEventsProvider = new Java2CUiEventsProvider(applicationComponentParam);
    this.getPrinterProvider = new PrinterProvider(applicationDepsComponentParam);
    this.getCoordinatorPinPadPW_HALProvider = new PinPadInterfaceProvider(applicationDepsComponentParam);
    this.getCoordinatorSystemInfoProvider = new SystemInfoProvider(applicationDepsComponentParam);
    this.getContactlessCoordinatorProvider = new ContactlessCoordinatorProvider(applicationDepsComponentParam);
    this.getCoordinatorContractSystemFunctionsProvider = new SystemFunctionsProvider(applicationDepsComponentParam);
    this.getSmartCardCoordinatorProvider = new SmartCardCoordinatorProvider(applicationDepsComponentParam);
    this.getScannerCoordinatorProvider = new ScannerCoordinatorProvider(applicationDepsComponentParam);
    this.getEventProvider = new EventProvider(applicationDepsComponentParam);
    this.getNetworkProvider = new NetworkProvider(applicationDepsComponentParam);
    // DoubleCheck.provider defers the factory until the first get and then keeps the result. The
    // module comes first, then the eighteen providers from infra to network in the factory's
    // parameter order, so adding or reordering one must match that signature.
    this.providesCoordinatorModuleProvider = DoubleCheck.provider(PWMainModule_ProvidesCoordinatorModuleFactory.create(pWMainModuleParam, getInfracoordinatorProvider, getDFCCoordinatorProvider, getPinpadCoordinatorProvider, getScreenInitializerProvider, getTimerEventsModuleProvider, getScreenRuntimeCoordinatorProvider, getScreenConstructorProvider, getBrowserActionsProvider, getJava2CUiEventsProvider, getPrinterProvider, getCoordinatorPinPadPW_HALProvider, getCoordinatorSystemInfoProvider, getContactlessCoordinatorProvider, getCoordinatorContractSystemFunctionsProvider, getSmartCardCoordinatorProvider, getScannerCoordinatorProvider, getEventProvider, getNetworkProvider));
    // Assigned after the holder because only the presenter uses it, but it must still come before
    // the presenter factory below.
    this.getLogManagerProvider = new LogManagerProvider(applicationComponentParam);
    // The presenter factory takes four providers: executor, assets manager, the cached coordinator
    // holder and the log manager. Because the holder provider is itself cached, the holder is
    // built at most once even if the presenter factory asks for it again.
    this.providesPresenterProvider = DoubleCheck.provider(PWMainModule_ProvidesPresenterFactory.create(pWMainModuleParam, getExecutorProvider, getAssetsManagerProvider, providesCoordinatorModuleProvider, getLogManagerProvider));
  }

  @Override
  public PwBrowserContract.Presenter getPresenter() {
    // The first call builds the presenter, which builds the coordinator holder and pulls whatever
    // the factories request from the parents, so a NullPointerException from a parent returning
    // null surfaces here. Later calls return the cached instance.
    return providesPresenterProvider.get();
  }

  /**
   * Setters may be called in any order, and calling one again replaces the earlier value.
   */
  public static final class Builder {

    /**
     * Stays null until its setter runs; build relies on that null to detect a missing dependency.
     */
    private PWMainModule pWMainModule;

    private ApplicationComponent applicationComponent;

    private ApplicationDepsComponent applicationDepsComponent;

    private Builder() {
    }

    public Builder pWMainModule(PWMainModule pWMainModuleParam) {
      // Rejects null at once with a NullPointerException, so a field can only reach build as
      // unset, never as an explicit null.
      this.pWMainModule = Preconditions.checkNotNull(pWMainModuleParam);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponentParam) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponentParam);
      return this;
    }

    /**
     * Supplies the thirteen hardware-layer and coordinator providers that read
     * ApplicationDepsComponent, from the pin-pad coordinator to the network.
     */
    public Builder applicationDepsComponent(ApplicationDepsComponent applicationDepsComponentParam) {
      this.applicationDepsComponent = Preconditions.checkNotNull(applicationDepsComponentParam);
      return this;
    }

    /**
     * Throws IllegalStateException naming the first unset type, checked in the order module,
     * application component, deps component. A builder can be built again, and each build gives a
     * new component with its own cached holder and presenter.
     */
    public PWMainComponent build() {
      Preconditions.checkBuilderRequirement(pWMainModule, PWMainModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      Preconditions.checkBuilderRequirement(applicationDepsComponent, ApplicationDepsComponent.class);
      return new DaggerPWMainComponent(pWMainModule, applicationComponent, applicationDepsComponent);
    }
  }

  /**
   * Adapts ApplicationComponent.getExecutor to a Provider. Every adapter class below follows the
   * same shape: it holds one parent reference and forwards get to one getter.
   */
  private static class ExecutorProvider implements Provider<PWExecutor> {
    private final ApplicationComponent applicationComponent;

    ExecutorProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PWExecutor get() {
      // A null from the parent throws a NullPointerException with this message instead of reaching
      // the presenter factory.
      return Preconditions.checkNotNull(applicationComponent.getExecutor(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AssetsManagerProvider implements Provider<PwBrowserContract.PWAssetsManager> {
    private final ApplicationComponent applicationComponent;

    AssetsManagerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PwBrowserContract.PWAssetsManager get() {
      return Preconditions.checkNotNull(applicationComponent.getAssetsManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class InfracoordinatorProvider implements Provider<PwBrowserContract.C2java.Infra> {
    private final ApplicationComponent applicationComponent;

    InfracoordinatorProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PwBrowserContract.C2java.Infra get() {
      return Preconditions.checkNotNull(applicationComponent.getInfracoordinator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class DFCCoordinatorProvider implements Provider<PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions> {
    private final ApplicationComponent applicationComponent;

    DFCCoordinatorProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions get() {
      return Preconditions.checkNotNull(applicationComponent.getDFCCoordinator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Unlike the four adapters above, this one reads from ApplicationDepsComponent and forwards to
   * getPinpadCoordinator.
   */
  private static class PinpadCoordinatorProvider implements Provider<PwBrowserContract.Java2C.PinPadCoordinator> {
    private final ApplicationDepsComponent applicationDepsComponent;

    PinpadCoordinatorProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public PwBrowserContract.Java2C.PinPadCoordinator get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getPinpadCoordinator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ScreenInitializerProvider implements Provider<PwBrowserContract.C2java.ScreenInitializer> {
    private final ApplicationComponent applicationComponent;

    ScreenInitializerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PwBrowserContract.C2java.ScreenInitializer get() {
      return Preconditions.checkNotNull(applicationComponent.getScreenInitializer(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Typed by the concrete PWTimerEventsCoordinator class rather than a contract interface, so the
   * parent getter's return type has to match that class.
   */
  private static class TimerEventsModuleProvider implements Provider<PWTimerEventsCoordinator> {
    private final ApplicationComponent applicationComponent;

    TimerEventsModuleProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PWTimerEventsCoordinator get() {
      return Preconditions.checkNotNull(applicationComponent.getTimerEventsModule(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ScreenRuntimeCoordinatorProvider implements Provider<PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord> {
    private final ApplicationDepsComponent applicationDepsComponent;

    ScreenRuntimeCoordinatorProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getScreenRuntimeCoordinator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ScreenConstructorProvider implements Provider<PwBrowserContract.C2java.ScreenConstructor> {
    private final ApplicationDepsComponent applicationDepsComponent;

    ScreenConstructorProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public PwBrowserContract.C2java.ScreenConstructor get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getScreenConstructor(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class BrowserActionsProvider implements Provider<PwBrowserContract.Java2C.BrowserActions> {
    private final ApplicationDepsComponent applicationDepsComponent;

    BrowserActionsProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public PwBrowserContract.Java2C.BrowserActions get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getBrowserActions(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Reads ApplicationComponent, like the executor, assets manager, infra, DFC, screen initializer,
   * timer events and log manager adapters.
   */
  private static class Java2CUiEventsProvider implements Provider<PwBrowserContract.Java2C.UIEventsCoord> {
    private final ApplicationComponent applicationComponent;

    Java2CUiEventsProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PwBrowserContract.Java2C.UIEventsCoord get() {
      return Preconditions.checkNotNull(applicationComponent.getJava2CUiEvents(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PrinterProvider implements Provider<Hal.Printer> {
    private final ApplicationDepsComponent applicationDepsComponent;

    PrinterProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public Hal.Printer get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getPrinter(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Fills getCoordinatorPinPadPW_HALProvider and forwards to getCoordinatorPinPadPW_HAL. It is
   * separate from the pin-pad coordinator adapter, and the holder factory receives both.
   */
  private static class PinPadInterfaceProvider implements Provider<CoordinatorContract.PinPadInterface> {
    private final ApplicationDepsComponent applicationDepsComponent;

    PinPadInterfaceProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public CoordinatorContract.PinPadInterface get() {
      // The same null rule applies: the holder factory never sees null for this input.
      return Preconditions.checkNotNull(applicationDepsComponent.getCoordinatorPinPadPW_HAL(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class SystemInfoProvider implements Provider<CoordinatorContract.SystemInfo> {
    private final ApplicationDepsComponent applicationDepsComponent;

    SystemInfoProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public CoordinatorContract.SystemInfo get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getCoordinatorSystemInfo(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ContactlessCoordinatorProvider implements Provider<CoordinatorContract.Contactless> {
    private final ApplicationDepsComponent applicationDepsComponent;

    ContactlessCoordinatorProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public CoordinatorContract.Contactless get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getContactlessCoordinator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class SystemFunctionsProvider implements Provider<CoordinatorContract.SystemFunctions> {
    private final ApplicationDepsComponent applicationDepsComponent;

    SystemFunctionsProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public CoordinatorContract.SystemFunctions get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getCoordinatorContractSystemFunctions(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Feeds the holder's smartcard input. Whether repeated gets share one object depends only on
   * ApplicationDepsComponent.getSmartCardCoordinator, since nothing here caches.
   */
  private static class SmartCardCoordinatorProvider implements Provider<Hal.Smartcard> {
    private final ApplicationDepsComponent applicationDepsComponent;

    SmartCardCoordinatorProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public Hal.Smartcard get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getSmartCardCoordinator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ScannerCoordinatorProvider implements Provider<Hal.Scanner> {
    private final ApplicationDepsComponent applicationDepsComponent;

    ScannerCoordinatorProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public Hal.Scanner get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getScannerCoordinator(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Each get repeats the parent call, so any sharing of the event object between readers is
   * decided by the parent getter.
   */
  private static class EventProvider implements Provider<Hal.Event> {
    private final ApplicationDepsComponent applicationDepsComponent;

    EventProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public Hal.Event get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getEvent(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * The last of the eighteen inputs to the coordinator holder factory, and last in its argument
   * list.
   */
  private static class NetworkProvider implements Provider<Hal.Network> {
    private final ApplicationDepsComponent applicationDepsComponent;

    NetworkProvider(ApplicationDepsComponent applicationDepsComponent) {
      this.applicationDepsComponent = applicationDepsComponent;
    }

    @Override
    public Hal.Network get() {
      return Preconditions.checkNotNull(applicationDepsComponent.getNetwork(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Assigned separately in initialize because it feeds only the presenter factory, not the
   * coordinator holder.
   */
  private static class LogManagerProvider implements Provider<PwBrowserContract.PWLogManager> {
    private final ApplicationComponent applicationComponent;

    LogManagerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PwBrowserContract.PWLogManager get() {
      // A null log manager throws here when the presenter is first built, not when the component
      // is created.
      return Preconditions.checkNotNull(applicationComponent.getLogManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
