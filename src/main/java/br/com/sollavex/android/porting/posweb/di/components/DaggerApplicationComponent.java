/*
 * Implements ApplicationComponent by calling each module's static provider factories directly,
 * with the nine modules supplied once through the nested Builder. Nothing is cached here: every
 * getter call runs its providers again, so any reuse across calls depends on the modules
 * themselves. Dependencies are wired inline. For example, Context and SharedPreferences from
 * AndroidModule feed the infrastructure, assets and log providers, and the Looper from
 * ExecutorModule feeds both the executor and the timer coordinator. The Builder requires
 * AndroidModule and fills every other unset module with a new default instance.
 */
package br.com.sollavex.android.porting.posweb.di.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCResolver;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;
import br.com.sollavex.android.porting.posweb.di.modules.AndroidModule;
import br.com.sollavex.android.porting.posweb.di.modules.AndroidModule_ProvidesContextFactory;
import br.com.sollavex.android.porting.posweb.di.modules.AndroidModule_ProvidesSharedPreferenceFactory;
import br.com.sollavex.android.porting.posweb.di.modules.AndroidModule_ProvidesSystemInfoUtilFactory;
import br.com.sollavex.android.porting.posweb.di.modules.AssetsModule;
import br.com.sollavex.android.porting.posweb.di.modules.AssetsModule_ProvidesPWAssetsManagerFactory;
import br.com.sollavex.android.porting.posweb.di.modules.DfcModule;
import br.com.sollavex.android.porting.posweb.di.modules.DfcModule_ProvidesDFCCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.DfcModule_ProvidesDFCResolverFactory;
import br.com.sollavex.android.porting.posweb.di.modules.DfcModule_ProvidesDfcNativeFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ExecutorModule;
import br.com.sollavex.android.porting.posweb.di.modules.ExecutorModule_ProvidesLooperFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ExecutorModule_ProvidesPWExecutorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.InfrastructureModule;
import br.com.sollavex.android.porting.posweb.di.modules.InfrastructureModule_ProvidesInfraNativeFactory;
import br.com.sollavex.android.porting.posweb.di.modules.InfrastructureModule_ProvidesInfrastructureCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.InfrastructureModule_ProvidesSecurityResolverFactory;
import br.com.sollavex.android.porting.posweb.di.modules.LogModule;
import br.com.sollavex.android.porting.posweb.di.modules.LogModule_ProvidesPWLogManagerFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenInitializerModule;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenInitializerModule_ProvidesInitializerScreenCoordinatorFactory;
import br.com.sollavex.android.porting.posweb.di.modules.ScreenInitializerModule_ProvidesJavaObjMapperFactory;
import br.com.sollavex.android.porting.posweb.di.modules.TimerEventsModule;
import br.com.sollavex.android.porting.posweb.di.modules.TimerEventsModule_ProvidesTimerEventFactory;
import br.com.sollavex.android.porting.posweb.di.modules.TimerEventsModule_ProvidesTimerNativeFactory;
import br.com.sollavex.android.porting.posweb.di.modules.UIEventsModule;
import br.com.sollavex.android.porting.posweb.di.modules.UIEventsModule_ProvidesJava2CUiEventsFactory;
import br.com.sollavex.android.porting.posweb.di.modules.UIEventsModule_ProvidesJava2CUiEventsNativeFactory;
import br.com.sollavex.android.porting.posweb.executor.PWExecutor;

import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil;

import dagger.internal.Preconditions;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Module instances shared by all getters; they are final, so they cannot be swapped after
   * construction.
   */
  private final AndroidModule androidModule;

  private final InfrastructureModule infrastructureModule;

  private final DfcModule dfcModule;

  private final ScreenInitializerModule screenInitializerModule;

  private final UIEventsModule uIEventsModule;

  private final AssetsModule assetsModule;

  private final LogModule logModule;

  private final ExecutorModule executorModule;

  private final TimerEventsModule timerEventsModule;

  /**
   * Private, so instances come only from Builder.build, which passes the modules in this parameter
   * order.
   */
  private DaggerApplicationComponent(
      AndroidModule androidModuleParam,
      InfrastructureModule infrastructureModuleParam,
      DfcModule dfcModuleParam,
      ScreenInitializerModule screenInitializerModuleParam,
      UIEventsModule uIEventsModuleParam,
      AssetsModule assetsModuleParam,
      ExecutorModule executorModuleParam,
      TimerEventsModule timerEventsModuleParam,
      LogModule logModuleParam) {
    this.androidModule = androidModuleParam;
    this.infrastructureModule = infrastructureModuleParam;
    this.dfcModule = dfcModuleParam;
    this.screenInitializerModule = screenInitializerModuleParam;
    this.uIEventsModule = uIEventsModuleParam;
    this.assetsModule = assetsModuleParam;
    this.logModule = logModuleParam;
    this.executorModule = executorModuleParam;
    this.timerEventsModule = timerEventsModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Context getContext() {
    // Each Context lookup delegates to AndroidModule, and the same call recurs inline in every
    // getter that needs a Context.
    return AndroidModule_ProvidesContextFactory.providesContext(androidModule);
  }

  @Override
  public SharedPreferences getSharedPreferences() {
    return AndroidModule_ProvidesSharedPreferenceFactory.providesSharedPreference(androidModule);
  }

  @Override
  public PwBrowserContract.C2java.Infra getInfracoordinator() {
    // Resolves all six inputs on the spot: the security resolver and native bridge from
    // InfrastructureModule, Context and SharedPreferences from AndroidModule, and SystemInfoUtil
    // through getSystemInfoUtil, which resolves the Context again. One call therefore invokes
    // providesContext twice.
    return InfrastructureModule_ProvidesInfrastructureCoordinatorFactory.providesInfrastructureCoordinator(infrastructureModule, InfrastructureModule_ProvidesSecurityResolverFactory.providesSecurityResolver(infrastructureModule), InfrastructureModule_ProvidesInfraNativeFactory.providesInfraNative(infrastructureModule), AndroidModule_ProvidesContextFactory.providesContext(androidModule), AndroidModule_ProvidesSharedPreferenceFactory.providesSharedPreference(androidModule), getSystemInfoUtil());
  }

  /**
   * Private because ApplicationComponent does not expose DFCResolver; only getDFCCoordinator uses
   * it, to pass a Context-based resolver in.
   */
  private DFCResolver getDFCResolver() {
    return DfcModule_ProvidesDFCResolverFactory.providesDFCResolver(dfcModule, AndroidModule_ProvidesContextFactory.providesContext(androidModule));
  }

  @Override
  public PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions getDFCCoordinator() {
    // Combines the resolver with the native bridge from the same DfcModule; both are rebuilt on
    // every call.
    return DfcModule_ProvidesDFCCoordinatorFactory.providesDFCCoordinator(dfcModule, getDFCResolver(), DfcModule_ProvidesDfcNativeFactory.providesDfcNative(dfcModule));
  }

  @Override
  public PwBrowserContract.C2java.ScreenInitializer getScreenInitializer() {
    // The object mapper from the same module is the initializer coordinator's only input.
    return ScreenInitializerModule_ProvidesInitializerScreenCoordinatorFactory.providesInitializerScreenCoordinator(screenInitializerModule, ScreenInitializerModule_ProvidesJavaObjMapperFactory.providesJavaObjMapper(screenInitializerModule));
  }

  @Override
  public PwBrowserContract.Java2C.UIEventsCoord getJava2CUiEvents() {
    // The native UI-events bridge is created first and handed to the coordinator provider.
    return UIEventsModule_ProvidesJava2CUiEventsFactory.providesJava2CUiEvents(uIEventsModule, UIEventsModule_ProvidesJava2CUiEventsNativeFactory.providesJava2CUiEventsNative(uIEventsModule));
  }

  @Override
  public PwBrowserContract.PWAssetsManager getAssetsManager() {
    // The assets manager takes SharedPreferences before Context, matching the provider's parameter
    // order.
    return AssetsModule_ProvidesPWAssetsManagerFactory.providesPWAssetsManager(assetsModule, AndroidModule_ProvidesSharedPreferenceFactory.providesSharedPreference(androidModule), AndroidModule_ProvidesContextFactory.providesContext(androidModule));
  }

  @Override
  public PwBrowserContract.PWLogManager getLogManager() {
    return LogModule_ProvidesPWLogManagerFactory.providesPWLogManager(logModule, AndroidModule_ProvidesContextFactory.providesContext(androidModule));
  }

  @Override
  public PWExecutor getExecutor() {
    // getExecutor and getLooper each call providesLooper separately, so whether they share one
    // Looper is decided by ExecutorModule.
    return ExecutorModule_ProvidesPWExecutorFactory.providesPWExecutor(executorModule, ExecutorModule_ProvidesLooperFactory.providesLooper(executorModule));
  }

  @Override
  public PWTimerEventsCoordinator getTimerEventsModule() {
    // The timer coordinator draws on two modules: the Looper from ExecutorModule and the native
    // timer bridge from TimerEventsModule.
    return TimerEventsModule_ProvidesTimerEventFactory.providesTimerEvent(timerEventsModule, ExecutorModule_ProvidesLooperFactory.providesLooper(executorModule), TimerEventsModule_ProvidesTimerNativeFactory.providesTimerNative(timerEventsModule));
  }

  @Override
  public Looper getLooper() {
    return ExecutorModule_ProvidesLooperFactory.providesLooper(executorModule);
  }

  @Override
  public SystemInfoUtil getSystemInfoUtil() {
    // Also called from getInfracoordinator, so each infrastructure coordinator gets its own
    // SystemInfoUtil resolution.
    return AndroidModule_ProvidesSystemInfoUtilFactory.providesSystemInfoUtil(androidModule, AndroidModule_ProvidesContextFactory.providesContext(androidModule));
  }

  /**
   * Collects modules before build. The setters return the builder for chaining and reject null
   * through checkNotNull, which throws NullPointerException, so a module that should take its
   * default must be left unset rather than passed as null.
   */
  public static final class Builder {
    private AndroidModule androidModule;

    private InfrastructureModule infrastructureModule;

    private DfcModule dfcModule;

    private ScreenInitializerModule screenInitializerModule;

    private UIEventsModule uIEventsModule;

    private AssetsModule assetsModule;

    private ExecutorModule executorModule;

    private TimerEventsModule timerEventsModule;

    private LogModule logModule;

    /**
     * Private; callers obtain a builder through DaggerApplicationComponent.builder().
     */
    private Builder() {
    }

    public Builder androidModule(AndroidModule androidModule) {
      // AndroidModule has no default, so this setter must be called before build.
      this.androidModule = Preconditions.checkNotNull(androidModule);
      return this;
    }

    public Builder infrastructureModule(InfrastructureModule infrastructureModule) {
      this.infrastructureModule = Preconditions.checkNotNull(infrastructureModule);
      return this;
    }

    public Builder dfcModule(DfcModule dfcModule) {
      this.dfcModule = Preconditions.checkNotNull(dfcModule);
      return this;
    }

    public Builder screenInitializerModule(ScreenInitializerModule screenInitializerModule) {
      this.screenInitializerModule = Preconditions.checkNotNull(screenInitializerModule);
      return this;
    }

    public Builder uIEventsModule(UIEventsModule uIEventsModule) {
      this.uIEventsModule = Preconditions.checkNotNull(uIEventsModule);
      return this;
    }

    public Builder assetsModule(AssetsModule assetsModule) {
      this.assetsModule = Preconditions.checkNotNull(assetsModule);
      return this;
    }

    public Builder executorModule(ExecutorModule executorModule) {
      this.executorModule = Preconditions.checkNotNull(executorModule);
      return this;
    }

    public Builder timerEventsModule(TimerEventsModule timerEventsModule) {
      this.timerEventsModule = Preconditions.checkNotNull(timerEventsModule);
      return this;
    }

    public Builder logModule(LogModule logModule) {
      this.logModule = Preconditions.checkNotNull(logModule);
      return this;
    }

    public ApplicationComponent build() {
      // Throws IllegalStateException when androidModule was never set, since that module needs a
      // Context and cannot be created here.
      Preconditions.checkBuilderRequirement(androidModule, AndroidModule.class);
      // Each remaining module falls back to a new no-argument instance only when it is unset; a
      // module set earlier through its setter is kept.
      if (infrastructureModule == null) {
        this.infrastructureModule = new InfrastructureModule();
      }
      if (dfcModule == null) {
        this.dfcModule = new DfcModule();
      }
      if (screenInitializerModule == null) {
        this.screenInitializerModule = new ScreenInitializerModule();
      }
      if (uIEventsModule == null) {
        this.uIEventsModule = new UIEventsModule();
      }
      if (assetsModule == null) {
        this.assetsModule = new AssetsModule();
      }
      if (executorModule == null) {
        this.executorModule = new ExecutorModule();
      }
      if (timerEventsModule == null) {
        this.timerEventsModule = new TimerEventsModule();
      }
      if (logModule == null) {
        this.logModule = new LogModule();
      }
      // The argument order must match the private constructor's parameter list, where
      // ExecutorModule and TimerEventsModule come before LogModule.
      return new DaggerApplicationComponent(androidModule, infrastructureModule, dfcModule, screenInitializerModule, uIEventsModule, assetsModule, executorModule, timerEventsModule, logModule);
    }
  }
}
