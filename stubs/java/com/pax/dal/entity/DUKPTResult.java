// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.entity.DUKPTResult (a DUKPT result and the KSN used).
package com.pax.dal.entity;

public class DUKPTResult {
    private final byte[] result;
    private final byte[] ksn;

    public DUKPTResult(byte[] result, byte[] ksn) {
        this.result = result;
        this.ksn = ksn;
    }

    public byte[] getResult() {
        return result;
    }

    public byte[] getKsn() {
        return ksn;
    }
}
