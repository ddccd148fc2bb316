/*
 * Builds the GSM registration record from the registration state and the PLMN id and name, folding
 * the roaming flag into the state.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

public class RegisterProperties extends Properties {
    int regState;
    int plmnId;
    String plmnName;
    public RegisterProperties(int regState, boolean roaming, int plmnId, String plmnName) {
        this.infoId = CoordinatorContract.Constants.NetCoordGsmInfoId.GSM_REG.ordinal();
        this.netType = 2;    // GSM
        this.regState = regState;
        this.plmnId = plmnId;
        this.plmnName = plmnName;
        // Roaming is not stored on its own: a home registration with roaming true becomes the roam
        // state, and every other state is kept whatever the flag.
        if ( CoordinatorContract.Constants.NetCoordServiceState.REG_HOME.ordinal() == regState
                && roaming ) {
            this.regState = CoordinatorContract.Constants.NetCoordServiceState.REG_ROAM.ordinal();
        }
    }
}
