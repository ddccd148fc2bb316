package com.sylefen.pwhal.common;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;

/**
 * Abstracts the creation of all objects that are provided by the Posweb HAL.
 */

public interface PlatModuleContract {


    /**
     * PW HAL
     * @return The printer coordinator
     */
    Hal.Printer providesPrinterCoordinator();

    /**
     * The scanner HAL
     * @return The scanner HAL
     */
    Hal.Scanner providesScanner();

    /**
     * PW HAL
     * @return The NFC coordinator
     */
    CoordinatorContract.Contactless providesNfcCoordinator();

    /**
     * PW HAL
     * @return The smart card coordinator
     */
    Hal.Smartcard providesSmartCardCoordinator();

    // region Coordinator Contract

    /**
     * PW HAL
     * @return the SystemFunctions coordinator
     */
    CoordinatorContract.SystemFunctions providesCoordinatorContractSystemFunctions();

    /**
     * PW HAL
     * @return the network coordinator
     */
    CoordinatorContract.Network providesNetworkCoordinator();

    /**
     * PW HAL
     * @return the PinPad coordinator
     */
    CoordinatorContract.PinPadInterface providesPinPadPwHal();

    /**
     * PW HAL
     * @return the SystemInfo coordinator
     */
    CoordinatorContract.SystemInfo providesCoordinatorContractSystemInfo();

    /**
     * PW HAL
     * @return The event coordinator
     */
    Hal.Event providesEventDeviceImp();

    // endregion
}
