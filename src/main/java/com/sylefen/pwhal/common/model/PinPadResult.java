package com.sylefen.pwhal.common.model;

/**
 * The answer of a PIN-pad call: a PP_* result code and the output text (empty when there is none).
 */
public class PinPadResult {

    private final int resultCode;
    private final String output;

    public PinPadResult(int resultCode, String output) {
        this.resultCode = resultCode;
        this.output = output;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getOutput() {
        return output;
    }
}
