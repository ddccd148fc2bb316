// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EPiccType.
package com.pax.dal.entity;

public enum EPiccType {
    INTERNAL
}
