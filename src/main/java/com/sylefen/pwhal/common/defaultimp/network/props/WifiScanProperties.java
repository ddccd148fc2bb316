/*
 * Builds one WiFi scan result, storing its id, names, frequency and signal values and deriving a
 * security code from the capabilities text. The constructor calls getKeyManagement, which picks
 * the WPA2 or WPA helper, and each helper chooses AES when CCMP appears and TKIP otherwise.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

public class WifiScanProperties extends Properties {
    int id;
    String essid;
    String bssid;
    int wsm;
    int frequency;
    int signalPercent;
    int signalRssi;

    private int getWpa2Security(String capabilities) {
        int security =  CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpa2Tkip.ordinal();

        if (capabilities.indexOf("CCMP") >= 0) {
            security =  CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpa2Aes.ordinal();
        }
        return security;
    }

    private int getWpaSecurity(String capabilities) {
        int security =  CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpaTkip.ordinal();

        if (capabilities.indexOf("CCMP") >= 0) {
            security =  CoordinatorContract.Constants.NetCoordWifiSecurity.wsmWpaAes.ordinal();
        }
        return security;
    }

    private int getKeyManagement(String capabilities) {
        int security = -1;

        // WPA2 must be tested first because any text containing WPA2 also contains WPA. For
        // example, [WPA2-PSK-CCMP] gives wsmWpa2Aes, and text without WPA leaves -1.
        if (capabilities.indexOf("WPA2") >= 0) {
            security = getWpa2Security(capabilities);
        } else if (capabilities.indexOf("WPA") >= 0) {
            security = getWpaSecurity(capabilities);
        }
        return security;
    }

    public WifiScanProperties(int id, String essid, String bssid, String capabilities, int frequency, int signalPercent, int signalRssi) {
        this.infoId = CoordinatorContract.Constants.NetCoordWifiInfoId.WIFI_SCAN.ordinal();
        this.netType = 6;    // WIFI
        this.id = id;
        this.essid = essid;
        this.bssid = bssid;
        // capabilities must not be null, since each check calls indexOf on it.
        this.wsm = getKeyManagement(capabilities);
        this.frequency = frequency;
        this.signalPercent = signalPercent;
        this.signalRssi = signalRssi;
    }
}
