// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.exceptions.PiccDevException (unchecked here, so every caller's catch compiles).
package com.pax.dal.exceptions;

public class PiccDevException extends RuntimeException {
    private final int errCode;

    public PiccDevException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
