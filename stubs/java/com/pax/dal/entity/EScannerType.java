// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EScannerType.
package com.pax.dal.entity;

public enum EScannerType {
    REAR
}
