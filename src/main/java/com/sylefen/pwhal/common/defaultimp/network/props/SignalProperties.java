/*
 * Builds the signal-strength record for a WiFi or GSM link, with the info id chosen from the
 * network type.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

public class SignalProperties extends Properties {
    int percent = 0;
    int rssi = 99;
    int rssiDbm = -256;
    int ber = 99;
    public SignalProperties(int netType, int percent, int rssi, int rssiDbm, int ber) {
        this.netType = netType;
        this.infoId = -1;
        if (6 == netType){    // WIFI
            this.infoId = CoordinatorContract.Constants.NetCoordWifiInfoId.WIFI_SIGNAL.ordinal();
        } else if (2 == netType){    // GSM
            this.infoId = CoordinatorContract.Constants.NetCoordGsmInfoId.GSM_SIGNAL.ordinal();
        }
        // For an unrecognised netType, the info id stays -1 and the arguments are ignored, so the
        // fields keep their defaults of 0, 99, -256 and 99.
        if ( -1 != this.infoId ) {
            this.percent = percent;
            this.rssi = rssi;
            this.rssiDbm = rssiDbm;
            this.ber = ber;
        }
    }
}
