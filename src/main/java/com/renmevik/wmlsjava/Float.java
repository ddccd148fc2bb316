/*
 * Wraps the Float script library without a library-name prefix. Each method passes libId 1, the
 * ordinal of its Funcs constant as the function index and a parenthesised argument list to
 * wj.callIntLibWithoutEncode for int results or wj.wmlsLibCallFWithoutEncode for double results.
 * The int and double overloads differ only in how Java prints the number. Inside this package the
 * simple name Float means this class, not java.lang.Float.
 */
package com.renmevik.wmlsjava;

public class Float extends Wmls2Java {

    private static final short libId = 1;
    static final java.lang.String lib = "Float";
    /**
     * The declaration order is the function index sent with each call, from _int at 0 to toFloat
     * at 8. Inserting or reordering a constant changes which function every method asks for.
     */
    private enum Funcs {
        _int,
        floor,
        ceil,
        pow,
        round,
        sqrt,
        maxFloat,
        minFloat,
        toFloat
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private Float() {
    }

    /**
     * ceil(2.5) sends index 2 with "(2.5)", while ceil(3) sends "(3)" without a decimal point. A
     * large double prints in Java's exponent form, so 1e10 becomes "(1.0E10)".
     */
    public static int ceil(double d) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs.ceil.ordinal(), "(" + d + ")");
    }

    public static int ceil(int n) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs.ceil.ordinal(), "(" + n + ")");
    }

    public static int floor(double d) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs.floor.ordinal(), "(" + d + ")");
    }

    public static int floor(int n) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs.floor.ordinal(), "(" + n + ")");
    }

    public static int _int(double d) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs._int.ordinal(), "(" + d + ")");
    }

    public static int _int(int n) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs._int.ordinal(), "(" + n + ")");
    }

    public static double maxFloat() {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.maxFloat.ordinal(), "()");
    }

    public static double minFloat() {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.minFloat.ordinal(), "()");
    }

    /**
     * Both operands go inside one pair of parentheses, so pow(2, 0.5) sends index 3 with "(2,
     * 0.5)".
     */
    public static double pow(double value, double power) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.pow.ordinal(), "(" + value + ", " + power + ")");
    }

    public static double pow(double value, int power) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.pow.ordinal(), "(" + value + ", " + power + ")");
    }

    public static double pow(int value, double power) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.pow.ordinal(), "(" + value + ", " + power + ")");
    }

    public static double pow(int value, int power) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.pow.ordinal(), "(" + value + ", " + power + ")");
    }

    public static int round(double d) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs.round.ordinal(), "(" + d + ")");
    }

    public static int round(int n) {
        return wj.callIntLibWithoutEncode(libId, (short) Funcs.round.ordinal(), "(" + n + ")");
    }

    public static double sqrt(double n) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.sqrt.ordinal(), "(" + n + ")");
    }

    public static double sqrt(int n) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.sqrt.ordinal(), "(" + n + ")");
    }

    public static double toFloat(double d) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.toFloat.ordinal(), "(" + d + ")");
    }

    public static double toFloat(int s) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.toFloat.ordinal(), "(" + s + ")");
    }

    public static double toFloat(boolean s) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.toFloat.ordinal(), "(" + bool(s) + ")");
    }

    /**
     * Only this overload quotes its argument, giving toFloat("1.5") the text ('1.5'); the boolean
     * overload writes its value through bool.
     */
    public static double toFloat(java.lang.String s) {
        return wj.wmlsLibCallFWithoutEncode(libId, (short) Funcs.toFloat.ordinal(), "('" + s + "')");
    }

}
