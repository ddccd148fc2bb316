// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EPedDesMode.
package com.pax.dal.entity;

public enum EPedDesMode {
    ENCRYPT, DECRYPT
}
