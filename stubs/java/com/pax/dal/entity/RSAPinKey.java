// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.RSAPinKey (the card's PIN encipherment key).
package com.pax.dal.entity;

public class RSAPinKey {
    private byte[] exponent;
    private byte[] modulus;
    private int modulusLen;
    private byte[] iccRandom;

    public void setExponent(byte[] exponent) {
        this.exponent = exponent;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    public void setModulusLen(int modulusLen) {
        this.modulusLen = modulusLen;
    }

    public void setIccRandom(byte[] iccRandom) {
        this.iccRandom = iccRandom;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public int getModulusLen() {
        return modulusLen;
    }

    public byte[] getIccRandom() {
        return iccRandom;
    }
}
