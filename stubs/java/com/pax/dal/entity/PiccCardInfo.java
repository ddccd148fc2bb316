// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.PiccCardInfo (a detected contactless card).
package com.pax.dal.entity;

public class PiccCardInfo {
    private final byte cardType;
    private final byte[] serialInfo;
    private final byte[] other;

    public PiccCardInfo(byte cardType, byte[] serialInfo, byte[] other) {
        this.cardType = cardType;
        this.serialInfo = serialInfo;
        this.other = other;
    }

    public byte getCardType() {
        return cardType;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }

    /** [0] status, [1..2] ATQA, [3] ATS length, then the ATS. */
    public byte[] getOther() {
        return other;
    }
}
