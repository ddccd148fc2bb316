// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.TrackData (one swipe's tracks).
package com.pax.dal.entity;

public class TrackData {
    private final String track1;
    private final String track2;
    private final String track3;

    public TrackData(String track1, String track2, String track3) {
        this.track1 = track1 == null ? "" : track1;
        this.track2 = track2 == null ? "" : track2;
        this.track3 = track3 == null ? "" : track3;
    }

    /** Bit mask of the tracks read: 0x01 track 1, 0x02 track 2, 0x04 track 3. */
    public int getResultCode() {
        return (track1.isEmpty() ? 0 : 1) | (track2.isEmpty() ? 0 : 2) | (track3.isEmpty() ? 0 : 4);
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
