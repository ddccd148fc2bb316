// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.EFuncKeyMode.
package com.pax.dal.entity;

public enum EFuncKeyMode {
    CLEAR_ALL, CLEAR_LAST
}
