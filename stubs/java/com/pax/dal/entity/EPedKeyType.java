// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EPedKeyType.
package com.pax.dal.entity;

public enum EPedKeyType {
    TMK, TPK, TDK
}
