// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.IDeviceInfo (which modules the terminal has).
package com.pax.dal;

public interface IDeviceInfo {
    ESupported getModuleSupported(int module);

    enum ESupported {
        YES, NO
    }
}
