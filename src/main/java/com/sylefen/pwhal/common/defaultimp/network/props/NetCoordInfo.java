/*
 * Generic key/value record where the caller supplies both the network type and the info id, with
 * integer, string and byte-array values.
 */
package com.sylefen.pwhal.common.defaultimp.network.props;

/** Object to hold a NetCoord information key (Id) and value. */
public class NetCoordInfo extends Properties {
    int infoInt;
    String infoStr;
    byte[] infoByteArray;

    public NetCoordInfo (int netType, int infoId, int infoInt, String infoStr, byte[] infoByteArray) {
        this.netType = netType;
        this.infoId = infoId;
        this.infoInt = infoInt;
        this.infoStr = infoStr;
        // A null array becomes an empty one, and a given array is copied so the caller's later
        // changes do not reach this object.
        if ( infoByteArray == null ) {
            this.infoByteArray = new byte[0];
        } else {
            this.infoByteArray = new byte[infoByteArray.length];
            System.arraycopy(infoByteArray, 0, this.infoByteArray, 0, infoByteArray.length );
        }
    }
}
