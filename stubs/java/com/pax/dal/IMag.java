// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.IMag (the magnetic stripe reader).
package com.pax.dal;

import com.pax.dal.entity.TrackData;

public interface IMag {
    void open();

    void close();

    void reset();

    boolean isSwiped();

    TrackData read();
}
