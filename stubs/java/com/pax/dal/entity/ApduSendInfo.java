// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.ApduSendInfo (a command APDU in parts).
package com.pax.dal.entity;

import java.io.ByteArrayOutputStream;

public class ApduSendInfo {
    private byte[] command = new byte[4];
    private byte[] dataIn = new byte[0];
    private int lc;
    private int le;

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn == null ? new byte[0] : dataIn;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public void setLe(int le) {
        this.le = le;
    }

    /** CLA INS P1 P2 [Lc data] [Le]. */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(command, 0, 4);
        if (lc > 0) {
            out.write(lc);
            out.write(dataIn, 0, Math.min(lc, dataIn.length));
        }
        if (le > 0) out.write(le == 256 ? 0 : le);
        return out.toByteArray();
    }
}
