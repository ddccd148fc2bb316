// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.ISys (system services of the terminal).
package com.pax.dal;

import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ETermInfoKey;

import java.util.Map;

public interface ISys {
    int installApp(String path);

    int updateFirmware(String path);

    String getPn();

    byte[] getRandom(int len);

    /** yyyyMMddHHmmss. */
    String getDate();

    Map<ETermInfoKey, String> getTermInfo();

    void beep(EBeepMode mode, int delayMs);
}
