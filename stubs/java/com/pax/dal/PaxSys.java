// Stand-in for the PAX A920 system services: identity (system properties pax.sn, pax.pn), clock, random, installs.
package com.pax.dal;

import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ETermInfoKey;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

class PaxSys implements ISys {
    private final SecureRandom random = new SecureRandom();

    /** 0 when the file is a package (a zip archive), -1 otherwise; this terminal keeps running the current app. */
    @Override
    public int installApp(String path) {
        return isZip(path) ? 0 : -1;
    }

    /**
     * This only checks that the file is a zip archive and writes no firmware, whereas the SDK call
     * installs the firmware.
     */
    @Override
    public int updateFirmware(String path) {
        return isZip(path) ? 0 : -1;
    }

    private static boolean isZip(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getPn() {
        return System.getProperty("pax.pn", "A920");
    }

    @Override
    public byte[] getRandom(int len) {
        byte[] out = new byte[len];
        random.nextBytes(out);
        return out;
    }

    @Override
    public String getDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    @Override
    public Map<ETermInfoKey, String> getTermInfo() {
        Map<ETermInfoKey, String> info = new EnumMap<>(ETermInfoKey.class);
        info.put(ETermInfoKey.MODEL, "A920");
        info.put(ETermInfoKey.SN, System.getProperty("pax.sn", "0000000000"));
        return info;
    }

    /**
     * Empty body, so no sound is made, unlike the terminal, which beeps.
     */
    @Override
    public void beep(EBeepMode mode, int delayMs) {
    }
}
