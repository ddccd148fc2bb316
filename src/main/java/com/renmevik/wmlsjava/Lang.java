/*
 * Exposes the Lang script library as static Java methods. Most of them render call text such as
 * Lang.max(3, 7) and pass it to the inherited wj object's int, double, String or boolean call
 * method, chosen by return type. parseInt and parseFloat instead send a library number, a function
 * number taken from the Funcs enum's ordinal, and a quoted argument list. abort never reaches the
 * library and throws Lang_abort_Exception.
 */
package com.renmevik.wmlsjava;

import java.lang.String;

public class Lang extends Wmls2Java {
    final static String lib = "Lang";
    /**
     * The library number sent with the numbered parseInt and parseFloat calls.
     */
    private final static short libId = 0;

    /**
     * Always throws and never returns, even though the declared type is int. For example,
     * abort("x") throws with the message Lang.abort() called!!! x.
     */
    static public int abort(String in_s_msg) {
        throw (new Lang_abort_Exception(
                        lib + ".abort() called!!! " + in_s_msg
        ));
    }

    static public int abs(int in_i) {
        return wj.wmlsLibCallIEx(lib + ".abs(" + in_i + ")");
    }

    static public double abs(double in_f) {
        return wj.wmlsLibCallFEx(lib + ".abs(" + in_f + ")");
    }

    static public int characterSet() {
        return wj.wmlsLibCallIEx(lib + ".characterSet()");
    }

    static public int charEscapedToHex(String in_vname, String in_charlist, String out_vname) {
        return wj.wmlsLibCallIEx(lib + ".charEscapedToHex('" + in_vname + "', '" + in_charlist + "', '" + out_vname + "')");
    }

    static public String charToHex(String in_s) {
        return wj.wmlsLibCallSEx(lib + ".charToHex('" + in_s + "')");
    }

    static public String exit() {
        return wj.wmlsLibCallSEx(lib + ".exit()");
    }

    /**
     * Named float_ because float is a Java keyword; the text sent is still Lang.float().
     */
    static public boolean float_() {
        return wj.wmlsLibCallBEx(lib + ".float()");
    }

    static public String hexToChar(String in_s_hx) {
        return wj.wmlsLibCallSEx(lib + ".hexToChar('" + in_s_hx + "')");
    }

    static public int hexToInt(String in_s_hx, boolean in_big_endian) {
        return wj.wmlsLibCallIEx(lib + ".hexToInt('" + in_s_hx + "', " + bool(in_big_endian) + ")");
    }

    static public String intToHex(int in_i, boolean in_big_endian) {
        return wj.wmlsLibCallSEx(lib + ".intToHex(" + in_i + ", " + bool(in_big_endian) + ")");
    }

    static public boolean isFloat(String in_s) {
        return wj.wmlsLibCallBEx(lib + ".isFloat('" + in_s + "')");
    }

    static public boolean isInt(String in_s) {
        return wj.wmlsLibCallBEx(lib + ".isInt('" + in_s + "')");
    }

    static public int max(int in_i_1, int in_i_2) {
        return wj.wmlsLibCallIEx(lib + ".max(" + in_i_1 + ", " + in_i_2 + ")");
    }

    static public double max(double in_f_1, double in_f_2) {
        return wj.wmlsLibCallFEx(lib + ".max(" + in_f_1 + ", " + in_f_2 + ")");
    }

    static public int maxInt() {
        return wj.wmlsLibCallIEx(lib + ".maxInt()");
    }

    static public int min(int in_i_1, int in_i_2) {
        return wj.wmlsLibCallIEx(lib + ".min(" + in_i_1 + ", " + in_i_2 + ")");
    }

    static public double min(double in_f_1, double in_f_2) {
        return wj.wmlsLibCallFEx(lib + ".min(" + in_f_1 + ", " + in_f_2 + ")");
    }

    static public int minInt() {
        return wj.wmlsLibCallIEx(lib + ".minInt()");
    }

    /**
     * Sends libId 0, function number Funcs.parseFloat.ordinal(), which is 4, and the argument
     * text; parseFloat("1.5") passes ('1.5').
     */
    static public double parseFloat(String str) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.parseFloat.ordinal(), "('" + str + "')");
    }

    /**
     * Numeric overloads return their argument unchanged without any library call.
     */
    static public double parseFloat(double f) {
        return f;
    }

    /**
     * Uses function number Funcs.parseInt.ordinal(), which is 3, with the same quoted argument
     * form as parseFloat.
     */
    static public int parseInt(String str) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs.parseInt.ordinal(), "('" + str + "')");
    }

    static public int parseInt(int i) {
        return i;
    }

    static public int random(int in_i) {
        return wj.wmlsLibCallIEx(lib + ".random(" + in_i + ")");
    }

    /**
     * Takes a double but still returns the int from wmlsLibCallIEx.
     */
    static public int random(double in_f) {
        return wj.wmlsLibCallIEx(lib + ".random(" + in_f + ")");
    }

    static public String seed(int in_i) {
        return wj.wmlsLibCallSEx(lib + ".seed(" + in_i + ")");
    }

    static public String seed(double in_f) {
        return wj.wmlsLibCallSEx(lib + ".seed(" + in_f + ")");
    }

    /**
     * Unlike the other string arguments, in_s is not quoted, so seed("5") sends Lang.seed(5).
     */
    static public String seed(String in_s) {
        return wj.wmlsLibCallSEx(lib + ".seed(" + in_s + ")");
    }

    /**
     * Constant order defines the function numbers, so moving anything at or before parseFloat
     * changes the number sent by parseInt or parseFloat. _float has a leading underscore because
     * float is reserved.
     */
    private enum Funcs {
        abs, min, max, parseInt, parseFloat, isInt, isFloat,
        maxInt, minInt, _float, exit, abort, random, seed,
        characterSet, hexToChar, hexToInt, intToHex, charToHex, charEscapedToHex
    }
}
