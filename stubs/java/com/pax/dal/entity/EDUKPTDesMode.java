// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EDUKPTDesMode.
package com.pax.dal.entity;

public enum EDUKPTDesMode {
    ECB_ENCRYPTION, CBC_ENCRYPTION
}
