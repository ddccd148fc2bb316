/*
 * Plants PWTree in Timber and logs one line at each of PWTree's own priority constants, plus a
 * plain debug line. It checks through Robolectric's ShadowLog that each line reaches the Android
 * log with its format arguments applied.
 */
package com.sylefen.pwhal.common.util;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

/**
 * Logging through PWTree reaches the engine's log domains.
 */
@RunWith(RobolectricTestRunner.class)
public class PWTreeTest {

    @After
    public void tearDown() {
        // Uprooting keeps PWTree from logging in later tests.
        Timber.uprootAll();
    }

    @Test
    public void timberLinesOfEveryBandReachTheEngineLog() {
        Timber.plant(new PWTree());

        Timber.tag("T").log(PWTree.PPLOG_ERROR, "pp %d", 1);
        Timber.tag("T").log(PWTree.VWLOG_WARN, "vw %s", "two");
        Timber.tag("T").log(PWTree.VNLOG_INFO, "vn line");
        Timber.d("an %d", 4);

        assertTrue(logged("pp 1"));
        assertTrue(logged("vw two"));
        assertTrue(logged("vn line"));
        assertTrue(logged("an 4"));
    }

    /**
     * Matches the whole formatted message exactly; the tag is not checked.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) return true;
        }
        return false;
    }
}
