// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.exceptions.PedDevException (unchecked here).
package com.pax.dal.exceptions;

public class PedDevException extends RuntimeException {
    private final int errCode;

    public PedDevException(EPedDevException e) {
        super(e.name());
        this.errCode = e.getErrCodeFromBasement();
    }

    public int getErrCode() {
        return errCode;
    }
}
