/*
 * Builds the GSM SIM record carrying the SIM state, serial string and slot number as given, tagged
 * with the GSM SIM info id.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

public class SimProperties extends Properties {
    int simState;
    String simSn;
    int slot;
    public SimProperties (int simState, String simSn, int slot) {
        this.infoId = CoordinatorContract.Constants.NetCoordGsmInfoId.GSM_SIM.ordinal();
        this.netType = 2;    // GSM
        this.simState = simState;
        this.simSn = simSn;
        this.slot = slot;
    }
}
