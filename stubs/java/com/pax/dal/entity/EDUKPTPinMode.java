// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EDUKPTPinMode.
package com.pax.dal.entity;

public enum EDUKPTPinMode {
    ISO9564_0
}
