/*
 * Supplies the hardware services for the A920 terminal by wrapping a PlatModule. Scanner, NFC,
 * events, smart card, network and system functions are forwarded to it, while the pin pad, printer
 * and system info are built here around local implementations. The pin pad, scanner and printer
 * are created lazily once and then reused, but each system info request builds a new coordinator.
 * The companion doNotPrint flag switches NiubizA920Printer between printing and capturing images.
 */
package com.sylefen.pwjar

import android.content.Context
import android.os.Build
import com.sylefen.pwhal.common.PlatModuleContract
import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.coordinator.Hal
import com.sylefen.pwhal.common.coordinator.NativePPImplementation
import com.sylefen.pwhal.common.coordinator.NativePrinterImp
import com.sylefen.pwhal.common.coordinator.NativeSystemInfoImp
import com.sylefen.pwhal.common.coordinator.PPCoordinator
import com.sylefen.pwhal.common.coordinator.PrinterCoordinator
import com.sylefen.pwhal.common.coordinator.SystemInfoCoordinator
import com.sylefen.pwhal.common.defaultimp.pinpad.PinpadDefaultImp
import com.sylefen.pwhal.common.defaultimp.sysinfo.SysInfoDefaultImp
import com.sylefen.pwhal.di.PlatModule
import com.sylefen.pwhal.pax.a920.SystemInfoPaxA920Impl
import com.sylefen.pwjar.pinpad.PINPadInterface

class NiubizPlatModule(val context: Context): PlatModuleContract {

    companion object{
        /**
         * NiubizA920Printer.printImage reads this switch on every call. While it is true, print
         * jobs are kept as bitmaps instead of being printed.
         */
        var doNotPrint = false
    }

    val platModule: PlatModule = PlatModule(context)

    override fun providesCoordinatorContractSystemFunctions(): CoordinatorContract.SystemFunctions {
        return  platModule.providesCoordinatorContractSystemFunctions()
    }
    /**
     * Wraps another Hal.SystemInfo: getModel answers from Build.MODEL, and every other query goes
     * to the wrapped object unchanged.
     */
    class SystemInfoNiubiz(val systemInfo: Hal.SystemInfo) : Hal.SystemInfo {

        override fun getModel(): String {
            return Build.MODEL
        }

        override fun getSerialNumber(): String {
            return systemInfo.getSerialNumber()
        }

        override fun getWifiMacAddress(): String {
            return systemInfo.getWifiMacAddress()
        }

        override fun getBluetoothMacAddress(): String {
            return systemInfo.getBluetoothMacAddress()
        }

        override fun getEthernetMacAddress(): String {
            return systemInfo.getEthernetMacAddress()
        }

        override fun getFirmwareVersion(): String {
            return systemInfo.getFirmwareVersion()
        }

        override fun getRadioFirmwareVersion(): String {
            return systemInfo.getRadioFirmwareVersion()
        }

        override fun getPciVersion(): String {
            return systemInfo.getPciVersion()
        }


        override fun getPartNumber(): String {
            return systemInfo.getPartNumber()
        }


        override fun getBatteryCharge(): Long {
            return systemInfo.getBatteryCharge()
        }

        override fun isTerminalDocked(): Int {
            return systemInfo.isTerminalDocked()
        }

    }

    /**
     * Built on first access and then cached, so every providesPinPadPwHal call returns the same
     * coordinator, with PINPadInterface as its default implementation.
     */
    val pinpadInterface: CoordinatorContract.PinPadInterface by lazy {
        PPCoordinator(
            NativePPImplementation(),
            PinpadDefaultImp(PINPadInterface(context)),
            "A920"
        )
    }

    override fun providesPinPadPwHal(): CoordinatorContract.PinPadInterface {
        return pinpadInterface
    }

    /**
     * Obtained from the wrapped PlatModule once, on first use.
     */
    val scanner: Hal.Scanner by lazy { platModule.providesScanner() }
    override fun providesScanner(): Hal.Scanner {
        return scanner
    }

    /**
     * Created once and shared with the printer coordinator below, so the module has a single
     * NiubizA920Printer.
     */
    val printerA920: NiubizA920Printer by lazy { NiubizA920Printer(context) }
    val printer: Hal.Printer by lazy { PrinterCoordinator(
        NativePrinterImp(),
        printerA920,
        "A920"
    ) }

    override fun providesPrinterCoordinator(): Hal.Printer {
        return printer
    }



    override fun providesNfcCoordinator(): CoordinatorContract.Contactless {
        return platModule.providesNfcCoordinator()
    }


    override fun providesEventDeviceImp(): Hal.Event {
        return platModule.providesEventDeviceImp()
    }

    /**
     * Unlike the lazily cached providers, this builds a fresh coordinator on each call, layering
     * SystemInfoNiubiz over the PAX A920 system info with the module's systemInfoUtil.
     */
    override fun providesCoordinatorContractSystemInfo(): CoordinatorContract.SystemInfo {
        val coordinator = SystemInfoCoordinator(
            NativeSystemInfoImp(),
            SysInfoDefaultImp(
                SystemInfoNiubiz(SystemInfoPaxA920Impl(context, platModule.systemInfoUtil)),
                platModule.systemInfoUtil,
            ),
            "A920"
        )
        return coordinator
    }

    override fun providesSmartCardCoordinator(): Hal.Smartcard {
        return platModule.providesSmartCardCoordinator()
    }

    override fun providesNetworkCoordinator(): CoordinatorContract.Network {
        return platModule.providesNetworkCoordinator()
    }

}
