/*
 * Dagger module that exposes nine platform services by forwarding each @Provides method to a
 * PlatModuleContract supplied at construction. Every method makes one call on that contract and
 * returns the result unchanged. Which implementation is bound is therefore decided by whichever
 * PlatModuleContract is passed in.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import com.sylefen.pwhal.common.PlatModuleContract;
import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

import dagger.Module;
import dagger.Provides;

@Module
public class PlatModuleCommon {

    /**
     * All bindings of this module come from this contract; a null contract makes each provides
     * method throw a NullPointerException when first called.
     */
    private final PlatModuleContract platModule;

    public PlatModuleCommon(PlatModuleContract platModule) {
        this.platModule = platModule;
    }

    @Provides
    public Hal.Event providesEventDeviceImp(){
        return platModule.providesEventDeviceImp();
    }

    @Provides
    public CoordinatorContract.PinPadInterface providesPinPadPwHal(){
        return platModule.providesPinPadPwHal();
    }

    @Provides
    public CoordinatorContract.SystemInfo  providesCoordinatorContractSystemInfo(){
        return platModule.providesCoordinatorContractSystemInfo();
    }

    @Provides
    public Hal.Printer providesPrinterCoordinator(){
        return platModule.providesPrinterCoordinator();
    }

    @Provides
    public CoordinatorContract.SystemFunctions
    providesCoordinatorContractSystemFunctions(){
        return platModule.providesCoordinatorContractSystemFunctions();
    }

    @Provides
    public CoordinatorContract.Contactless providesNfcCoordinator(){
        return platModule.providesNfcCoordinator();
    }

    @Provides
    public Hal.Smartcard providesSmartCardCoordinator(){
        return platModule.providesSmartCardCoordinator();
    }

    @Provides
    public Hal.Scanner providesScanner(){
        return platModule.providesScanner();
    }

    /**
     * The exposed method name providesNetork differs from the contract method
     * providesNetworkCoordinator. The matching factory calls providesNetork, so renaming this
     * method means updating that factory too.
     */
    @Provides
    public Hal.Network providesNetork(){
        return platModule.providesNetworkCoordinator();
    }

}
