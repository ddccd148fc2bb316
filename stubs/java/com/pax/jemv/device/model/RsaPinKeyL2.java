// Stand-in for the PAX EMV kernel's com.pax.jemv.device.model.RsaPinKeyL2 (the card's PIN encipherment key).
package com.pax.jemv.device.model;

public class RsaPinKeyL2 {
    public int modlen;
    public byte[] mod = new byte[256];
    public byte[] exp = new byte[4];
    public byte[] iccrandom = new byte[8];
}
