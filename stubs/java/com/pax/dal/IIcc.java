// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.IIcc (the chip card slot).
package com.pax.dal;

import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;

public interface IIcc {
    /** Powers the card and returns its ATR. */
    byte[] init(byte slot);

    void close(byte slot);

    boolean detect(byte slot);

    byte[] isoCommand(byte slot, byte[] command);

    ApduRespInfo isoCommandByApdu(byte slot, ApduSendInfo send);

    void light(boolean on);
}
