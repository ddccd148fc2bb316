/*
 * Declares every method of ConstantsPwjar.Wmls2JavaNative as native, so each body runs in a JNI
 * library and only the signatures live here. Wmls2Java keeps one shared instance and routes its
 * wrappers to these methods. Methods that take or return byte[] carry text converted by
 * Util.encodeString2C, and Wmls2Java decodes byte results with Util.encodeStringFromC. Methods
 * typed with String carry Java strings unchanged.
 */
package com.renmevik.wmlsjava;

import com.sylefen.pwjar.cards.ConstantsPwjar;

public class Wmls2JavaNative implements ConstantsPwjar.Wmls2JavaNative  {

    @Override
    public native int resetPageSettings();

    @Override
    public native java.lang.String callStringLibWithoutEncode(short libId, short funcId, java.lang.String cmdLine);

    @Override
    public native java.lang.String callStringWithoutEncode(java.lang.String cmdLine );

    /**
     * Returns the script's string result as encoded bytes, which wmlsLibCallSEx decodes.
     */
    @Override
    public native byte[] wmlsLibCallS(byte[] cmdLine);

    @Override
    public native int callIntLibWithoutEncode(short libId, short funcId, java.lang.String cmdLine);

    @Override
    public native int callIntWithoutEncode(java.lang.String cmdLine );

    @Override
    public native int wmlsLibCallI(byte[] cmdLine);

    @Override
    public native boolean callBooleanLibWithoutEncode(short libId, short funcId, java.lang.String cmdLine);

    @Override
    public native boolean callBooleanWithoutEncode(java.lang.String cmdLine );

    @Override
    public native boolean wmlsLibCallB(byte[] cmdLine);

    @Override
    public native double callFloatLibWithoutEncode(short libId, short funcId, java.lang.String cmdLine);

    @Override
    public native double callFloatWithoutEncode(java.lang.String cmdLine );

    @Override
    public native double wmlsLibCallF(byte[] cmdLine);

    @Override
    public native java.lang.String setCurrentApplicationWithoutEncode(java.lang.String appName);

    /**
     * Takes and returns encoded bytes; setCurrentApplicationEX converts on both sides.
     */
    @Override
    public native byte[] setCurrentApplication(byte[] appName);

    /**
     * goToApplication reads this before switching, to record the previous application in
     * MAMPrevApp.
     */
    @Override
    public native java.lang.String getCurrentApplicationName();


    /**
     *{@link com.renmevik.wmlsjava.Wmls2Java#setInputAttribs}
     */
    @Override
    public native int setInputAttribs(
            int row
            ,java.lang.String name
            ,java.lang.String value
            ,java.lang.String format
            ,java.lang.String type
            ,java.lang.String align
            ,java.lang.String maxLen
            ,java.lang.String size
            ,java.lang.String filler
            ,java.lang.String literals
            ,java.lang.String autoTab
            ,java.lang.String emptyOk
            ,java.lang.String fullFormat
            ,java.lang.String validate);

    @Override
    public native int setInputValue(int row, java.lang.String content);

    @Override
    public native int forceInputValue(int row);

    @Override
    public native boolean isStringInFormat(int row, java.lang.String format);

    /**
     * Wmls2Java.setInputAttribs calls this right after setting the attributes, to fill the
     * EditText.
     */
    @Override
    public native java.lang.String getInputValue(int row);

    @Override
    public native boolean setVarWithoutEncode(java.lang.String varName, java.lang.String value);

    /**
     * Both arrays come from Util.encodeString2C in Wmls2Java.setVarWithEncode.
     */
    @Override
    public native boolean setVarWithEncode(byte[] varName, byte[] value);

    /**
     * Wmls2Java.getVarWithEncode encodes the name and decodes the returned bytes.
     */
    @Override
    public native byte[] getVarWithEncode(byte[] varName);


    @Override
    public native void callShowURLEx(java.lang.String strUrl);
    @Override
    public native java.lang.String substVarHRef(java.lang.String strHRef);
    @Override
    public native java.lang.String substVarEx(java.lang.String strHRef, java.lang.String swmlLine);

    @Override
    public native long forceSetInputVar(int row, java.lang.String strValue);

    @Override
    public native int processKey(int row,int nKey,int l);

    /**
     * Both arguments arrive already encoded by Wmls2Java.callListFunction.
     */
    @Override
    public native int callListFunction(short lib, short function, byte[] encodedArg1, byte[] encodedArg2); 

}
