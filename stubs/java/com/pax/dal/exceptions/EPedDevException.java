// Stand-in for the PAX NeptuneLite SDK's com.pax.dal.exceptions.EPedDevException (PED error codes).
package com.pax.dal.exceptions;

public enum EPedDevException {
    PED_ERR_NO_KEY(1),
    PED_ERR_INPUT_CANCEL(2),
    PED_ERR_INPUT_TIMEOUT(3),
    PED_ERR_NO_PIN_INPUT(4),
    PED_ERR_PIN_BYPASS_BYFUNKEY(5),
    PED_ERR_DUKPT_NEED_INC_KSN(6),
    PED_ERR_NO_ICC(7),
    PED_ERR_ICC_NO_INIT(8),
    PED_ERR_KEY_LEN(9);

    private final int code;

    EPedDevException(int code) {
        this.code = code;
    }

    public int getErrCodeFromBasement() {
        return code;
    }
}
