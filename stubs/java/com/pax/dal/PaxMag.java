// Stand-in for the PAX A920 magnetic stripe reader: reports the swipe a run hands to PaxDevice.swipe().
package com.pax.dal;

import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.MagDevException;

class PaxMag implements IMag {
    private boolean open;

    @Override
    public void open() {
        synchronized (PaxDevice.LOCK) {
            open = true;
            PaxDevice.magReading = false;
        }
    }

    @Override
    public void close() {
        synchronized (PaxDevice.LOCK) {
            open = false;
            PaxDevice.magReading = false;
        }
    }

    @Override
    public void reset() {
        synchronized (PaxDevice.LOCK) {
            PaxDevice.swiped = null;
        }
    }

    /** Waits briefly for a swipe, as the reader's poll does; false while the reader is closed. */
    @Override
    public boolean isSwiped() {
        synchronized (PaxDevice.LOCK) {
            if (open && !PaxDevice.magReading) {
                PaxDevice.magReading = true;
                PaxDevice.LOCK.notifyAll();
            }
            if (open && PaxDevice.swiped == null) PaxDevice.pause(50);
            return open && PaxDevice.swiped != null;
        }
    }

    @Override
    public TrackData read() {
        synchronized (PaxDevice.LOCK) {
            if (!open) throw new MagDevException(1, "magnetic reader not open");
            TrackData data = PaxDevice.swiped;
            PaxDevice.swiped = null;
            return data == null ? new TrackData("", "", "") : data;
        }
    }
}
