package com.sylefen.pwhal.common.defaultimp.network.props;

/** Virtual NetCoord Properties object to be inherited by
 *  all properties object types.
 */
public abstract class Properties {
    /**
     * Subclasses use netType 2 for GSM and 6 for WIFI.
     */
    int netType;
    int infoId;
}
