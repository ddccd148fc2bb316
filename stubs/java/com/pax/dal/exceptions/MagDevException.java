// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.exceptions.MagDevException (unchecked here, so every caller's catch compiles).
package com.pax.dal.exceptions;

public class MagDevException extends RuntimeException {
    private final int errCode;

    public MagDevException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
