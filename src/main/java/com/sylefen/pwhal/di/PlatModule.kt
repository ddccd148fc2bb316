/*
 * Wires up the platform layer for this terminal model. Each provider method builds a new
 * coordinator from a native-side object, a model-specific device implementation and the tag
 * "A920". The constructor first sets the PIN pad type in Configurations and then prepares the
 * shared DAL. One SystemInfoUtil, built from the same context, goes into every system-info
 * coordinator the module hands out. Nothing is cached, so two calls to the same provider give two
 * separate coordinators with their own device objects.
 */
package com.sylefen.pwhal.di

import android.content.Context

import com.sylefen.pwhal.common.Constants
import com.sylefen.pwhal.common.PlatModuleContract
import com.sylefen.pwhal.common.configuration.Configurations
import com.sylefen.pwhal.common.coordinator.ContactlessCoordinator
import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.coordinator.EventCoordinator
import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.common.coordinator.NativeContactlessImp
import com.sylefen.pwhal.common.coordinator.NativeEventImp
import com.sylefen.pwhal.common.coordinator.NativeNetworkImp
import com.sylefen.pwhal.common.coordinator.NativePPImplementation
import com.sylefen.pwhal.common.coordinator.NativePrinterImp
import com.sylefen.pwhal.common.coordinator.NativeScannerImp
import com.sylefen.pwhal.common.coordinator.NativeSmartcardImp
import com.sylefen.pwhal.common.coordinator.NativeSystemFunctionsImp
import com.sylefen.pwhal.common.coordinator.NativeSystemInfoImp
import com.sylefen.pwhal.common.coordinator.NetworkCoordinator
import com.sylefen.pwhal.common.coordinator.PPCoordinator
import com.sylefen.pwhal.common.coordinator.PrinterCoordinator
import com.sylefen.pwhal.common.coordinator.ScannerCoordinator
import com.sylefen.pwhal.common.coordinator.SmartcardCoordinator
import com.sylefen.pwhal.common.coordinator.SystemFunctionsCoordinator
import com.sylefen.pwhal.common.coordinator.SystemInfoCoordinator
import com.sylefen.pwhal.common.defaultimp.pinpad.PinpadDefaultImp
import com.sylefen.pwhal.common.defaultimp.sysinfo.SysInfoDefaultImp
import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil
import com.sylefen.pwhal.pax.PrinterPaxImpl
import com.sylefen.pwhal.pax.a920.ContactlessPaxA920Impl
import com.sylefen.pwhal.pax.a920.EventPaxA920Impl
import com.sylefen.pwhal.pax.a920.NetworkPaxA920Impl
import com.sylefen.pwhal.pax.a920.PinPadPaxA920Impl
import com.sylefen.pwhal.pax.a920.ScannerPaxA920Impl
import com.sylefen.pwhal.pax.a920.SmartCardPaxA920Impl
import com.sylefen.pwhal.pax.a920.SystemFunctionsPaxA920Impl
import com.sylefen.pwhal.pax.a920.SystemInfoPaxA920Impl
import com.sylefen.pwhal.pax.a920.util.DeviceProvider

class PlatModule(val context: Context) : PlatModuleContract {

    /**
     * Created once per module and passed to both the model system-info object and its default
     * wrapper, so every coordinator from providesCoordinatorContractSystemInfo shares this one
     * instance.
     */
    val systemInfoUtil = SystemInfoUtil(context)

    init {
        // Runs in the constructor, before any provider can be called, so the PIN pad type is
        // already set when providesPinPadPwHal builds its coordinator.
        Configurations.setPINPadType(Constants.PINPadType.PP_COORDINATOR,
                false)
        // The smart card, scanner and system function devices take the DAL without a context, so
        // it is built here, before any of them.
        DeviceProvider.getInstance().getDal(context)
    }

    override fun providesEventDeviceImp(): Hal.Event {
        // The same native instance serves as the device callback and the coordinator's native side
        val nativeEvent = NativeEventImp()
        return EventCoordinator(
            EventPaxA920Impl(callBack = nativeEvent, context = context),
            nativeEvent,
            "A920"
        )
    }


    /**
     * Unlike the event provider, the contactless device gets no native callback; it takes its
     * IPicc reader from the DAL as soon as it is constructed.
     */
    override fun providesNfcCoordinator(): CoordinatorContract.Contactless {
        return ContactlessCoordinator(
            NativeContactlessImp(),
            ContactlessPaxA920Impl(context),
            "A920"
        )
    }

    override fun providesSmartCardCoordinator(): Hal.Smartcard {
        return SmartcardCoordinator(
            NativeSmartcardImp(),
            SmartCardPaxA920Impl(),
            "A920"
        )
    }

    override fun providesCoordinatorContractSystemFunctions(): CoordinatorContract.SystemFunctions {
        return SystemFunctionsCoordinator(
            NativeSystemFunctionsImp(),
            SystemFunctionsPaxA920Impl(),
            "A920"
        )
    }

    override fun providesPrinterCoordinator(): Hal.Printer {
        return PrinterCoordinator(
            NativePrinterImp(),
            PrinterPaxImpl(context),
            "A920"
        )
    }

    override fun providesScanner(): Hal.Scanner = ScannerCoordinator(
        NativeScannerImp(),
        ScannerPaxA920Impl(),
        "A920"
    )

    /**
     * The model pin pad driver is wrapped in PinpadDefaultImp, so the coordinator talks to the
     * default layer and not straight to the driver.
     */
    override fun providesPinPadPwHal(): CoordinatorContract.PinPadInterface
            = PPCoordinator(NativePPImplementation(),
        PinpadDefaultImp(PinPadPaxA920Impl(context)),
        "A920")

    /**
     * The model object and the default wrapper both get the module-wide systemInfoUtil, and the
     * coordinator holds only the wrapper.
     */
    override fun providesCoordinatorContractSystemInfo(): CoordinatorContract.SystemInfo {
        val systemInfo = SystemInfoPaxA920Impl(context, systemInfoUtil)
        return SystemInfoCoordinator(
            NativeSystemInfoImp(),
            SysInfoDefaultImp(systemInfo, systemInfoUtil),
            "A920"
        )
    }

    override fun providesNetworkCoordinator(): CoordinatorContract.Network {
        // Here the device implementation comes first and the native object second, the reverse of
        // the argument order in the other providers.
        return NetworkCoordinator(
            NetworkPaxA920Impl(context),
            NativeNetworkImp(),
            "A920"
        )
    }

}
