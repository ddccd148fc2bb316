// Stand-in for the PAX A920 contactless reader: the card a run hands to PaxDevice.tap() is in the field until remove().
package com.pax.dal;

import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;

class PaxPicc implements IPicc {
    private boolean open;
    byte leds;

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    /** A type A card with its ATQA 0x0004 and an empty ATS, or null when the field is empty. */
    @Override
    public PiccCardInfo detect(EDetectMode mode) {
        if (!open) throw new PiccDevException(1, "contactless reader not open");
        synchronized (PaxDevice.LOCK) {
            if (PaxDevice.contactlessUid == null) return null;
            return new PiccCardInfo((byte) 'A', PaxDevice.contactlessUid.clone(), new byte[]{0, 0x00, 0x04, 0});
        }
    }

    @Override
    public byte[] isoCommand(byte cid, byte[] command) {
        PaxDevice.Card card;
        synchronized (PaxDevice.LOCK) {
            card = PaxDevice.contactlessCard;
        }
        if (!open || card == null) throw new PiccDevException(8, "no card in the field");
        return card.transmit(command);
    }

    @Override
    public ApduRespInfo isoCommandByApdu(byte cid, ApduSendInfo send) {
        return new ApduRespInfo(isoCommand(cid, send.toBytes()));
    }

    @Override
    public void setLed(byte leds) {
        this.leds = leds;
    }
}
