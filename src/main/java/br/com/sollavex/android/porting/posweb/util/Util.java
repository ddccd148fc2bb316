package br.com.sollavex.android.porting.posweb.util;

import java.io.File;

import timber.log.Timber;

public class Util {

    /**
     * True when the code runs under a unit test runner (JUnit on the class path).
     */
    public static boolean isRunningTest() {
        try {
            Class.forName("org.junit.Test");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the "trackerr" value: one character per track, '0' when the track was read (its
     * length is positive) and '1' when it is missing. Index 0 is track 1.
     */
    public static String getTrackErr(int track1Len, int track2Len, int track3Len) {
        return "" + (track1Len > 0 ? '0' : '1') + (track2Len > 0 ? '0' : '1') + (track3Len > 0 ? '0' : '1');
    }

    public static void deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Timber.e("Could not delete %s", path);
        }
    }
}
