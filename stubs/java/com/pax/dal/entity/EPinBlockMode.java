// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EPinBlockMode.
package com.pax.dal.entity;

public enum EPinBlockMode {
    ISO9564_0
}
