/*
 * Builds the IP record for a WiFi or GSM link by taking the first IPv4 address and up to two IPv4
 * DNS servers from address lists. The shared counter lets consecutive getIpv4FromArray calls walk
 * one list, each call resuming after the previous match.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

import java.net.InetAddress;
import java.util.ArrayList;

public class NetProperties extends Properties {
    int counter = 0;
    byte[] ipv4Addr = new byte[0];
    byte[] ipv4Dns1 = new byte[0];
    byte[] ipv4Dns2 = new byte[0];

    public NetProperties(int netType, ArrayList<InetAddress> ipAddrArray, ArrayList<InetAddress> dnsAddrArray) {
        this.infoId = -1;
        this.netType = netType;
        if (6 == netType){    // WIFI
            this.infoId = CoordinatorContract.Constants.NetCoordWifiInfoId.WIFI_IP.ordinal();
        } else if (2 == netType){    // GSM
            this.infoId = CoordinatorContract.Constants.NetCoordGsmInfoId.GSM_IP.ordinal();
        }
        // For a netType other than 6 or 2, the info id stays -1 and all three addresses stay empty
        // arrays.
        if ( -1 != this.infoId ) {
            if ((ipAddrArray != null) && !ipAddrArray.isEmpty()) {
                this.counter = 0;
                this.ipv4Addr = getIpv4FromArray(ipAddrArray);
            }
            if ((dnsAddrArray != null) && !dnsAddrArray.isEmpty()) {
                // Resetting to 0 makes the DNS scan start at index 0 rather than where the IP scan
                // stopped.
                this.counter = 0;
                this.ipv4Dns1 = getIpv4FromArray(dnsAddrArray);
                // The second call resumes after the first match: for DNS [IPv6, v4a, v4b], the
                // first call returns v4a and leaves counter at 2, and the second returns v4b. With
                // only one IPv4 entry, Dns2 stays empty.
                this.ipv4Dns2 = getIpv4FromArray(dnsAddrArray);
            }
        }
    }

    private byte[] getIpv4FromArray(ArrayList<InetAddress> ipAddrArray) {
        byte[] ipAddr = new byte[0];
        if ((null == ipAddrArray) || ipAddrArray.isEmpty()) {
            return ipAddr;
        }

        for (int i=this.counter;i<ipAddrArray.size();i++ ) {
            this.counter++;
            if (4 == ipAddrArray.get(i).getAddress().length) {
                ipAddr = ipAddrArray.get(i).getAddress();
                break;
            }
        }
        return ipAddr;
    }
}
