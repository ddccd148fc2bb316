// Stand-in for the PAX A920 chip card slot: the card a run hands to PaxDevice.insert() answers until remove().
package com.pax.dal;

import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.exceptions.IccDevException;

class PaxIcc implements IIcc {
    private PaxDevice.Card powered;
    boolean light;

    /** Only the customer slot (0) takes a card. */
    private PaxDevice.Card card(byte slot) {
        return slot == 0 ? PaxDevice.chipCard : null;
    }

    @Override
    public byte[] init(byte slot) {
        synchronized (PaxDevice.LOCK) {
            PaxDevice.Card card = card(slot);
            if (card == null) throw new IccDevException(2, "no card in slot " + slot);
            powered = card;
            return card.atr().clone();
        }
    }

    @Override
    public void close(byte slot) {
        synchronized (PaxDevice.LOCK) {
            if (slot == 0) powered = null;
        }
    }

    /** Answers after a short poll, as the slot's sensor does. */
    @Override
    public boolean detect(byte slot) {
        synchronized (PaxDevice.LOCK) {
            PaxDevice.pause(20);
            return card(slot) != null;
        }
    }

    @Override
    public byte[] isoCommand(byte slot, byte[] command) {
        PaxDevice.Card card;
        synchronized (PaxDevice.LOCK) {
            card = card(slot);
            if (card == null) throw new IccDevException(2, "no card in slot " + slot);
            if (powered != card) throw new IccDevException(3, "card not powered");
        }
        return card.transmit(command);
    }

    @Override
    public ApduRespInfo isoCommandByApdu(byte slot, ApduSendInfo send) {
        return new ApduRespInfo(isoCommand(slot, send.toBytes()));
    }

    @Override
    public void light(boolean on) {
        light = on;
    }
}
