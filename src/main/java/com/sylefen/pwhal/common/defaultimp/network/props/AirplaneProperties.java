/*
 * Builds the GSM airplane-mode record, tagged with the GSM airplane info id and GSM type, with the
 * caller's state stored unchanged.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

public class AirplaneProperties extends Properties {
    int state;
    public AirplaneProperties (int state) {
        this.infoId = CoordinatorContract.Constants.NetCoordGsmInfoId.GSM_AIRPLANE.ordinal();
        this.netType = 2;    // GSM
        this.state = state;
    }
}
