// Stand-in for the PAX EMV kernel's com.pax.jemv.device.model.ApduRespL2 (the card's answer for the kernel).
package com.pax.jemv.device.model;

public class ApduRespL2 {
    public short lenOut;
    public byte[] dataOut = new byte[512];
    public byte swa;
    public byte swb;
}
