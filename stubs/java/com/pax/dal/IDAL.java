// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.IDAL (the device access layer: one getter per device).
package com.pax.dal;

import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EScannerType;

public interface IDAL {
    IPrinter getPrinter();

    IIcc getIcc();

    IMag getMag();

    IPicc getPicc(EPiccType type);

    IScanner getScanner(EScannerType type);

    ISys getSys();

    IPed getPed(EPedType type);

    IDeviceInfo getDeviceInfo();
}
