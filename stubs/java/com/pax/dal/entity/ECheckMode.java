// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.ECheckMode.
package com.pax.dal.entity;

public enum ECheckMode {
    KCV_NONE
}
