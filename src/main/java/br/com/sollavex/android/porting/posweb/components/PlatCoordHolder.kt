/*
 * Bundles nine platform handles, four coordinator contract interfaces and five HAL devices, into
 * one immutable value.
 */
package br.com.sollavex.android.porting.posweb.components

import com.sylefen.pwhal.common.coordinator.CoordinatorContract
import com.sylefen.pwhal.common.coordinator.Hal

/**
 * As a data class it gets generated equals, hashCode and copy over all nine handles.
 */
data class PlatCoordHolder(
    val coordinatorContractSystemFunctions: CoordinatorContract.SystemFunctions,
    val coordinatorContractPinPad: CoordinatorContract.PinPadInterface,
    val coordinatorContractSystemInfo: CoordinatorContract.SystemInfo,
    val coordinatorContractContactLess: CoordinatorContract.Contactless,
    val halSmartCard: Hal.Smartcard,
    val halPrinter: Hal.Printer,
    val halScanner: Hal.Scanner,
    val halEventDevice: Hal.Event,
    val halNetwork: Hal.Network
)
