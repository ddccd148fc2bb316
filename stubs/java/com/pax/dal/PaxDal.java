// Stand-in for the PAX NeptuneLite SDK's DAL implementation: one device object of each kind.
package com.pax.dal;

import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EScannerType;

class PaxDal implements IDAL {
    private final PaxPrinter printer = new PaxPrinter();
    private final PaxIcc icc = new PaxIcc();
    private final PaxMag mag = new PaxMag();
    private final PaxPicc picc = new PaxPicc();
    private final PaxScanner scanner = new PaxScanner();
    private final PaxSys sys = new PaxSys();
    private final PaxPed ped = new PaxPed(icc);

    @Override
    public IPrinter getPrinter() {
        return printer;
    }

    @Override
    public IIcc getIcc() {
        return icc;
    }

    @Override
    public IMag getMag() {
        return mag;
    }

    @Override
    public IPicc getPicc(EPiccType type) {
        return picc;
    }

    @Override
    public IScanner getScanner(EScannerType type) {
        return scanner;
    }

    @Override
    public ISys getSys() {
        return sys;
    }

    @Override
    public IPed getPed(EPedType type) {
        return ped;
    }

    @Override
    public IDeviceInfo getDeviceInfo() {
        return module -> IDeviceInfo.ESupported.YES;
    }
}
