// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.ETermInfoKey.
package com.pax.dal.entity;

public enum ETermInfoKey {
    MODEL, SN
}
