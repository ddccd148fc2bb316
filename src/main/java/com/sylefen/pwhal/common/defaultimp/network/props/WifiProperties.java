/*
 * Builds the WiFi access-point record holding the essid and bssid strings as given, tagged with
 * the WiFi AP info id.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

public class WifiProperties extends Properties {
    String essid;
    String bssid;
    public WifiProperties(String essid, String bssid) {
        this.infoId = CoordinatorContract.Constants.NetCoordWifiInfoId.WIFI_APINFO.ordinal();
        this.netType = 6;    // WIFI
        this.essid = essid;
        this.bssid = bssid;
    }
}
