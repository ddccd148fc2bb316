// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EPedType.
package com.pax.dal.entity;

public enum EPedType {
    INTERNAL
}
