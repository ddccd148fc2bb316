// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.IPicc (the contactless reader).
package com.pax.dal;

import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.PiccCardInfo;

public interface IPicc {
    void open();

    void close();

    /** The card in the field, or null when there is none. */
    PiccCardInfo detect(EDetectMode mode);

    byte[] isoCommand(byte cid, byte[] command);

    ApduRespInfo isoCommandByApdu(byte cid, ApduSendInfo send);

    void setLed(byte leds);
}
