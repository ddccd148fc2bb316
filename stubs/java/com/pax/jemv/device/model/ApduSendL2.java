// Stand-in for the PAX EMV kernel's com.pax.jemv.device.model.ApduSendL2 (a command APDU from the kernel).
package com.pax.jemv.device.model;

public class ApduSendL2 {
    public byte[] command = new byte[4];
    public short lc;
    public byte[] dataIn = new byte[512];
    public int le;
}
