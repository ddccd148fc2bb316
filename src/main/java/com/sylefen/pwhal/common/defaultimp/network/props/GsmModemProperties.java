/*
 * Builds the GSM modem record: the modem firmware and serial strings are stored as given, tagged
 * with the GSM modem info id and GSM type.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

public class GsmModemProperties extends Properties {
    String modemFw;
    String modemSn;
    public GsmModemProperties(String modemFw, String modemSn) {
        this.infoId = CoordinatorContract.Constants.NetCoordGsmInfoId.GSM_MDM.ordinal();
        this.netType = 2;    // GSM
        this.modemFw = modemFw;
        this.modemSn = modemSn;
    }
}
