/*
 * Builds the GSM cell record holding the lac, ci and mts values, tagged with the GSM cell info id.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

public class CellProperties extends Properties {
    int lac;
    int ci;
    int mts;
    public CellProperties(int lac, int ci, int mts) {
        this.infoId = CoordinatorContract.Constants.NetCoordGsmInfoId.GSM_CELL.ordinal();
        this.netType = 2;    // GSM
        // A negative ci or lac is stored as 0 (ci -1 becomes 0), while mts is kept as given.
        if (ci < 0) {
            ci = 0;
        }
        if (lac < 0) {
            lac = 0;
        }
        this.lac = lac;
        this.ci = ci;
        this.mts = mts;
    }
}
