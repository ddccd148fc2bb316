// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.ApduRespInfo (a response APDU: data and status words).
package com.pax.dal.entity;

import java.util.Arrays;

public class ApduRespInfo {
    private final byte[] dataOut;
    private final byte swA;
    private final byte swB;

    public ApduRespInfo(byte[] response) {
        int n = response.length;
        this.dataOut = n >= 2 ? Arrays.copyOf(response, n - 2) : new byte[0];
        this.swA = n >= 2 ? response[n - 2] : 0;
        this.swB = n >= 2 ? response[n - 1] : 0;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public byte getSwA() {
        return swA;
    }

    public byte getSwB() {
        return swB;
    }
}
