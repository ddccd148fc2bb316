/*
 * Exposes the BmpCanvas library as static methods that each format a WmlScript call string from
 * their arguments and return the int that wj.wmlsLibCallIEx yields. The class holds no field but
 * the library prefix, so any canvas that persists between calls lives outside it. Call order, such
 * as init before drawing and save or print afterwards, is not enforced here. Every string argument
 * is quoted after wmlsString, and every int is appended bare.
 */
package com.renmevik.wmlsjava;

import java.lang.String;

//
// BmpCanvas Class 
//
public class BmpCanvas extends Wmls2Java {
	/**
	 * Prefix that makes each call read "BmpCanvas.<function>(...)".
	 */
	static final String lib = "BmpCanvas";

	public static int appendImage(String bmpFileName, int x, String horizRef) { 
		// Mixes quoted and bare arguments: the file name and horizontal reference are quoted,
		// while x is spliced in as a number, so x = 10 appears as ", 10, " between them.
		return wj.wmlsLibCallIEx(lib + ".appendImage('" + wmlsString(bmpFileName) + "', " + x + ", '" + wmlsString(horizRef) + "')"); 
	} 

	/**
	 * The append methods take only horizontal positions (x, or x1 and x2) and no y, unlike the
	 * draw methods with matching names.
	 */
	public static int appendLine(String colorStr, int x1, int x2, int thickness) { 
		return wj.wmlsLibCallIEx(lib + ".appendLine('" + wmlsString(colorStr) + "', " + x1 + ", " + x2 + ", " + thickness + ")"); 
	} 

	public static int appendText(String text, int x, String alignment) { 
		return wj.wmlsLibCallIEx(lib + ".appendText('" + wmlsString(text) + "', " + x + ", '" + wmlsString(alignment) + "')"); 
	} 

	public static int appendTextBox(String text, String colorStr, int x1, int x2, String horizAlign, int lineSpace) { 
		return wj.wmlsLibCallIEx(lib + ".appendTextBox('" + wmlsString(text) + "', '" + wmlsString(colorStr) + "', " + x1 + ", " + x2 + ", '" + wmlsString(horizAlign) + "', " + lineSpace + ")"); 
	} 

	public static int appendVerticalText(String text, String colorStr, int x, int len, String horizAlign, int lineWidth, int lineSpace, String letterAllign) { 
		// Arguments are emitted in declaration order; swapping two ints such as lineWidth and
		// lineSpace still compiles but sends a different call.
		return wj.wmlsLibCallIEx(lib + ".appendVerticalText('" + wmlsString(text) + "', '" + wmlsString(colorStr) + "', " + x + ", " + len + ", '" + wmlsString(horizAlign) + "', " + lineWidth + ", " + lineSpace + ", '" + wmlsString(letterAllign) + "')"); 
	} 

	public static int cutBottom(int numPixels) { 
		// numPixels is sent as given, with no sign or range check in this wrapper; the same holds
		// for cutRight, growBottom and growRight.
		return wj.wmlsLibCallIEx(lib + ".cutBottom(" + numPixels + ")"); 
	} 

	public static int cutRight(int numPixels) { 
		return wj.wmlsLibCallIEx(lib + ".cutRight(" + numPixels + ")"); 
	} 

	public static int drawImage(String bmpFileName, int x, int y, String horizRef, String vertRef) { 
		return wj.wmlsLibCallIEx(lib + ".drawImage('" + wmlsString(bmpFileName) + "', " + x + ", " + y + ", '" + wmlsString(horizRef) + "', '" + wmlsString(vertRef) + "')"); 
	} 

	public static int drawLine(String colorStr, int x1, int y1, int x2, int y2, int thickness) { 
		return wj.wmlsLibCallIEx(lib + ".drawLine('" + wmlsString(colorStr) + "', " + x1 + ", " + y1 + ", " + x2 + ", " + y2 + ", " + thickness + ")"); 
	} 

	public static int drawText(String text, int x, int y, String alignment) { 
		return wj.wmlsLibCallIEx(lib + ".drawText('" + wmlsString(text) + "', " + x + ", " + y + ", '" + wmlsString(alignment) + "')"); 
	} 

	public static int drawTextBox(String text, String colorStr, int x1, int x2, int y, String horizAlign, String vertAlign, int lineSpace) { 
		return wj.wmlsLibCallIEx(lib + ".drawTextBox('" + wmlsString(text) + "', '" + wmlsString(colorStr) + "', " + x1 + ", " + x2 + ", " + y + ", '" + wmlsString(horizAlign) + "', '" + wmlsString(vertAlign) + "', " + lineSpace + ")"); 
	} 

	public static int drawVerticalText(String text, String colorStr, int x, int y1, int y2, String horizAlign, String vertAlign, int lineWidth, int lineSpace, String letterAllign) { 
		// The longest call, with ten arguments: five quoted strings (text, colour, two alignments,
		// letter alignment) and five bare ints, in declaration order.
		return wj.wmlsLibCallIEx(lib + ".drawVerticalText('" + wmlsString(text) + "', '" + wmlsString(colorStr) + "', " + x + ", " + y1 + ", " + y2 + ", '" + wmlsString(horizAlign) + "', '" + wmlsString(vertAlign) + "', " + lineWidth + ", " + lineSpace + ", '" + wmlsString(letterAllign) + "')"); 
	} 

	public static int end() { 
		// Takes no arguments, so the call string is always the fixed "BmpCanvas.end()"; getHeight,
		// getWidth, print and synchronousPrint follow the same pattern.
		return wj.wmlsLibCallIEx(lib + ".end()"); 
	} 

	public static int getHeight() { 
		return wj.wmlsLibCallIEx(lib + ".getHeight()"); 
	} 

	public static int getWidth() { 
		return wj.wmlsLibCallIEx(lib + ".getWidth()"); 
	} 

	public static int growBottom(int numPixels) { 
		return wj.wmlsLibCallIEx(lib + ".growBottom(" + numPixels + ")"); 
	} 

	public static int growRight(int numPixels) { 
		return wj.wmlsLibCallIEx(lib + ".growRight(" + numPixels + ")"); 
	} 

	public static int init(int width, int height, String colorDepth, String bkgColor) { 
		// Width and height go in bare, while colour depth and background colour are quoted
		// strings, e.g. 100 and 50 give "BmpCanvas.init(100, 50, '...', '...')".
		return wj.wmlsLibCallIEx(lib + ".init(" + width + ", " + height + ", '" + wmlsString(colorDepth) + "', '" + wmlsString(bkgColor) + "')"); 
	} 

	public static int print() { 
		return wj.wmlsLibCallIEx(lib + ".print()"); 
	} 

	public static int save(String bmpFileName) { 
		return wj.wmlsLibCallIEx(lib + ".save('" + wmlsString(bmpFileName) + "')"); 
	} 

	public static int setFont(String fontName, int width, int height) { 
		return wj.wmlsLibCallIEx(lib + ".setFont('" + wmlsString(fontName) + "', " + width + ", " + height + ")"); 
	} 

	public static int appendBox(String color, int x1, int x2, int length, int thickness, int borderRadius, int filled) {
		// filled is an int rather than a boolean and is appended as a number, so passing 1 ends
		// the call with ", 1)".
		return wj.wmlsLibCallIEx(lib + ".appendBox('" + wmlsString(color) + "', " + x1 + ", " + x2 + ", " + length + ", " + thickness + ", " + borderRadius + ", " + filled +  ")");
	}

	public static int drawBox(String color, int x1, int y1, int x2, int y2, int thickness, int borderRadius, int filled) {
		// Same argument scheme as appendBox, with y1 and y2 added after x1 and x2 respectively.
		return wj.wmlsLibCallIEx(lib + ".drawBox('" + wmlsString(color) + "', " + x1 + ", " + y1 + ", " + x2 + ", " + y2 + ", " + thickness + ", " + borderRadius + ", " + filled + ")");
	}
	
	public static int synchronousPrint() { 
		return wj.wmlsLibCallIEx(lib + ".synchronousPrint()"); 
	} 
}
