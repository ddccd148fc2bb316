/*
 * Exposes the String script library to Java as static methods, most of which build a parenthesized
 * argument text and pass it to wj with library id 2 and a function number, returning the string,
 * int or boolean result. String arguments go through wmlsString and are wrapped in single quotes,
 * while numbers and booleans are concatenated as Java prints them. The function number is the
 * ordinal of a constant in Funcs. A few methods run in Java instead: androidElemmentAt splits
 * locally, and setElementPosArray and getElementAtPos share the static elementPosArray, which must
 * be filled before it is read.
 */
package com.renmevik.wmlsjava;

import java.util.regex.Pattern;

public class StringNative extends Wmls2Java {
	/**
	 * Each constant's ordinal is sent as the function number, so length goes as 0, isEmpty as 1
	 * and decodeBase64 as 25; reordering or inserting constants changes the number every wrapper
	 * sends.
	 */
	private enum Funcs { length, isEmpty, charAt, subString, find, replace, elements, elementAt,
		removeAt, replaceAt, insertAt, squeeze, trim, compare, toString, format, setElementsPos,
		elementAtPos, formatCurrency, isNumeric, toUpper, toLower, padRight, padLeft
		, encodeBase64, decodeBase64}

	static final java.lang.String lib="String";
	/**
	 * Library number passed first to every call*LibWithoutEncode call in this class.
	 */
	private static final short libId=2;
	/**
	 * Static state written by setElementPosArray and read by getElementAtPos; it is null until the
	 * first split, and each split replaces it for every caller.
	 */
	static java.lang.String[] elementPosArray;

	/**
	 * Private, so the class is reached only through its static methods.
	 */
	private StringNative() {
	}
	public static java.lang.String charAt(java.lang.String str, int pos) {
		// The argument text has the form ('S', 1), where S is wmlsString(str) and the position is
		// written unquoted.
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.charAt.ordinal(), "('"+wmlsString(str)+"', "+pos+")");
	}
	public static int compare(java.lang.String str1, java.lang.String str2) {
		return wj.callIntLibWithoutEncode(libId, (short)Funcs.compare.ordinal(), "('"+wmlsString(str1)+"', '"+wmlsString(str2)+"')");
	}
	public static java.lang.String decodeBase64(java.lang.String str) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.decodeBase64.ordinal(), "('"+wmlsString(str)+"')");
	}
	/**
	 * Splits in Java with no library call.
	 */
	public static java.lang.String androidElemmentAt(java.lang.String string, int position,java.lang.String sep){
		java.lang.String ret =string;
		// Null or empty input is returned as is, and so is a string that splits into no parts,
		// such as "," with separator ",".
		if(string!=null && !string.isEmpty()){
			// Pattern.quote makes sep match literally, so "." splits on dots rather than acting as
			// a regex wildcard; String.split also drops trailing empty fields.
			java.lang.String[] splitedString= string.split(Pattern.quote(sep));
			if(splitedString.length>0 && position>=0 && position<splitedString.length){
				ret = splitedString[position];
			}
			else if(splitedString.length>0 && sep.equals(".")){
				ret = splitedString[splitedString.length - 1];
			}
			else if(splitedString.length>0){
				ret = "";
			}
		}
		return ret;

	}
	/**
	 * Writes the library and function name into the call text and sends it through wmlsLibCallSEx,
	 * instead of using libId and a function number.
	 */
	public static java.lang.String elementAt1(java.lang.String str, int pos, java.lang.String sep) {
		return wj.wmlsLibCallSEx("String.elementAt('"+wmlsString(str)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	/**
	 * Builds the same call text as elementAt1 but sends it through wmlsLibCallSWithoutEncode.
	 */
	public static java.lang.String elementAt2(java.lang.String str, int pos, java.lang.String sep) {
		return wj.wmlsLibCallSWithoutEncode("String.elementAt('"+wmlsString(str)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	/**
	 * Sends the same library id, function number and argument text as elementAt(String, int,
	 * String).
	 */
	public static java.lang.String elementAt3(java.lang.String str, int pos, java.lang.String sep) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.elementAt.ordinal(), "('"+wmlsString(str)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	public static java.lang.String elementAt(java.lang.String str, int pos, java.lang.String sep) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.elementAt.ordinal(), "('"+wmlsString(str)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	public static java.lang.String elementAt(java.lang.String str, double pos, java.lang.String sep) {
		// Java prints the double, so position 2 is sent as 2.0. The other double overloads work
		// the same way.
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.elementAt.ordinal(), "('"+wmlsString(str)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	public static java.lang.String getElementAtPos(int pos) {
		java.lang.String ret;
		// The array must already exist, because a null array throws NullPointerException here.
		// With two elements, pos 2 fails the length >= 3 test and pos -1 fails pos >= 0, so both
		// return "".
		if(elementPosArray.length >= pos+1 && pos>=0){
			ret=elementPosArray[pos];
		}
		else{
			ret = "";
		}
		return ret;
	}
	public static java.lang.String elementAtPos(int pos) {
		// Reads nothing from elementPosArray; only the position is sent.
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.elementAtPos.ordinal(), "("+pos+")");
	}
	public static java.lang.String elementAtPos(double pos) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.elementAtPos.ordinal(), "("+pos+")");
	}
	public static int elements(java.lang.String str, java.lang.String sep) {
		return wj.callIntLibWithoutEncode(libId, (short)Funcs.elements.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(sep)+"')");
	}
	public static java.lang.String encodeBase64(java.lang.String str) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.encodeBase64.ordinal(), "('"+wmlsString(str)+"')");
	}
	public static int find(java.lang.String str, java.lang.String sub) {
		return wj.callIntLibWithoutEncode(libId, (short)Funcs.find.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(sub)+"')");
	}
	public static java.lang.String format(java.lang.String sFormat, java.lang.String val) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.format.ordinal(), "('"+wmlsString(sFormat)+"', '"+wmlsString(val)+"')");
	}
	public static java.lang.String format(java.lang.String sFormat, double val) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.format.ordinal(), "('"+wmlsString(sFormat)+"', "+val+")");
	}
	public static java.lang.String format(java.lang.String sFormat, int val) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.format.ordinal(), "('"+wmlsString(sFormat)+"', "+val+")");
	}
	public static java.lang.String formatCurrency(java.lang.String val, boolean decimalPointIsComma) {
		// The value is quoted, and the flag is written unquoted as true or false.
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.formatCurrency.ordinal(), "('"+wmlsString(val)+"', "+decimalPointIsComma+")");
	}
	public static java.lang.String formatCurrency(double val, boolean decimalPointIsComma) {
		// The double is placed inside quotes, so 12.5 with false sends ('12.5', false), the same
		// quoted form as the String overload.
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.formatCurrency.ordinal(), "('"+val+"', "+decimalPointIsComma+")");
	}
	public static java.lang.String formatCurrency(int val, boolean decimalPointIsComma) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.formatCurrency.ordinal(), "('"+val+"', "+decimalPointIsComma+")");
	}
	public static java.lang.String insertAt(java.lang.String str, java.lang.String elem, int pos, java.lang.String sep) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.insertAt.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(elem)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	public static java.lang.String insertAt(java.lang.String str, java.lang.String elem, double pos, java.lang.String sep) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.insertAt.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(elem)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	public static boolean isEmpty(java.lang.String str) {
		return wj.callBooleanLibWithoutEncode(libId, (short)Funcs.isEmpty.ordinal(), "('"+wmlsString(str)+"')");
	}
	public static boolean isNumeric(java.lang.String str) {
		return wj.callBooleanLibWithoutEncode(libId, (short)Funcs.isNumeric.ordinal(), "('"+wmlsString(str)+"')");
	}
	public static int length(java.lang.String str) {
		return wj.callIntLibWithoutEncode(libId, (short)Funcs.length.ordinal(), "('"+wmlsString(str)+"')");
	}
	public static java.lang.String padLeft(java.lang.String str, java.lang.String pad, int len) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.padLeft.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(pad)+"', "+len+")");
	}
	public static java.lang.String padLeft(int n, java.lang.String pad, int len) {
		// n is quoted without going through wmlsString, so 7 is sent as '7'.
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.padLeft.ordinal(), "('"+n+"', '"+wmlsString(pad)+"', "+len+")");
	}
	public static java.lang.String padRight(java.lang.String str, java.lang.String pad, int len) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.padRight.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(pad)+"', "+len+")");
	}
	public static java.lang.String padRight(int n, java.lang.String pad, int len) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.padRight.ordinal(), "('"+n+"', '"+wmlsString(pad)+"', "+len+")");
	}
	public static java.lang.String removeAt(java.lang.String str, int pos, java.lang.String sep) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.removeAt.ordinal(), "('"+wmlsString(str)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	public static java.lang.String removeAt(java.lang.String str, double pos, java.lang.String sep) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.removeAt.ordinal(), "('"+wmlsString(str)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	public static java.lang.String replace(java.lang.String str, java.lang.String oldStr, java.lang.String newStr) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.replace.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(oldStr)+"', '"+wmlsString(newStr)+"')");
	}
	public static java.lang.String replaceAt(java.lang.String str, java.lang.String elem, int pos, java.lang.String sep) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.replaceAt.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(elem)+"', "+pos+", '"+wmlsString(sep)+"')");
	}
	public static java.lang.String replaceAt(java.lang.String str, java.lang.String elem, double pos, java.lang.String sep) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.replaceAt.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(elem)+"', "+pos+", '"+wmlsString(sep)+"')");
	}

	/**
	 * This method splits the received string into at most max fields. Once max fields are found, the remaining
	 * fields are appended, together with their separators, to the last field.
	 * @param str String to be parsed
	 * @param sep Separator of the fields of the string
	 * @param max Total number of fields expected from the string
	 * @return int  Number of fields already separated
	 */
	private static int setElementPosArray(java.lang.String str, java.lang.String sep, int max){
		int i, j;
		// Here sep is a regular expression, not quoted as in androidElemmentAt, and trailing empty
		// fields are dropped.
		java.lang.String[] ret = str.split(sep);
		// max is limited to the number of parts, so "a,b" with max 5 builds a two-element array.
		if(ret.length < max){
			max = ret.length;
		}
		elementPosArray = new java.lang.String[max];
		for(i = 0; i < max; i++) {
			elementPosArray[i] = ret[i];
		}
		// j is the last kept index. When parts remain, i equals max and each leftover part is
		// joined back onto elementPosArray[j] with sep.
		j = i - 1;
		// Trace: "a,b,c,d" with "," and 2 keeps [a, b], then appends ",c" and ",d" to give [a,
		// "b,c,d"] and returns 2.
		for( ;i < ret.length; i++) {
			elementPosArray[j] = elementPosArray[j] + sep + ret[i];
		}
		return elementPosArray.length;
	}
	public static int setElementsPos(java.lang.String str, java.lang.String sep, int max) {
		// Sends the split to the library; it neither calls setElementPosArray nor changes
		// elementPosArray.
		return wj.callIntLibWithoutEncode(libId, (short)Funcs.setElementsPos.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(sep)+"', "+max+")");
	}
	public static int setElementsPos(java.lang.String str, java.lang.String sep, double max) {
		return wj.callIntLibWithoutEncode(libId, (short)Funcs.setElementsPos.ordinal(), "('"+wmlsString(str)+"', '"+wmlsString(sep)+"', "+max+")");
	}
	public static java.lang.String squeeze(java.lang.String str) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.squeeze.ordinal(), "('"+wmlsString(str)+"')");
	}
	public static java.lang.String subString(java.lang.String str, int begin, int len) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.subString.ordinal(), "('"+wmlsString(str)+"', "+begin+", "+len+")");
	}
	public static java.lang.String subString(java.lang.String str, double begin, int len) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.subString.ordinal(), "('"+wmlsString(str)+"', "+begin+", "+len+")");
	}
	public static java.lang.String subString(java.lang.String str, int begin, double len) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.subString.ordinal(), "('"+wmlsString(str)+"', "+begin+", "+len+")");
	}
	public static java.lang.String subString(java.lang.String str, double begin, double len) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.subString.ordinal(), "('"+wmlsString(str)+"', "+begin+", "+len+")");
	}
	public static java.lang.String toLower(java.lang.String str) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.toLower.ordinal(), "('"+wmlsString(str)+"')");
	}
	public static java.lang.String toString(int n) {
		// The value is sent bare, as (5). The boolean and double overloads send true or false and
		// Java's double text, such as 5.0.
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.toString.ordinal(), "("+n+")");
	}
	public static java.lang.String toString(boolean n) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.toString.ordinal(), "("+n+")");
	}
	public static java.lang.String toString(double n) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.toString.ordinal(), "("+n+")");
	}
	public static java.lang.String toString(java.lang.String str) {
		// Returns the argument itself with no library call, so null stays null.
		return str;
	}
	public static java.lang.String toString(Array array) {
		// Uses the Array's own toString with no library call; a null array throws
		// NullPointerException.
		return array.toString();
	}
	public static java.lang.String toUpper(java.lang.String str) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.toUpper.ordinal(), "('"+wmlsString(str)+"')");
	}
	public static java.lang.String trim(java.lang.String str) {
		return wj.callStringLibWithoutEncode(libId, (short)Funcs.trim.ordinal(), "('"+wmlsString(str)+"')");
	}
}
