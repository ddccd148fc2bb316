// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EDetectMode.
package com.pax.dal.entity;

public enum EDetectMode {
    EMV_AB
}
