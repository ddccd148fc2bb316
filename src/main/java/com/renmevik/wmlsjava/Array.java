/*
 * Wraps a script-side array identified by an integer reference and exposes the Array library by
 * formatting each operation as a WmlScript call string, such as "Array.add(3, 5)", then returning
 * what wj.wmlsLibCallIEx or wj.wmlsLibCallSEx gives back. Apart from the int and copy
 * constructors, only create supplies a reference. A no-argument Array keeps -1, which isvalid
 * reports as invalid. Numbers are spliced in as Java renders them, while strings pass through
 * wmlsString and are enclosed in single quotes.
 */
package com.renmevik.wmlsjava;

import java.lang.String;

/**
 * Wmls Array Class 
 */
public class Array extends Wmls2Java {
	/**
	 * Prefix of every generated call, so the strings read as "Array.<function>(...)".
	 */
	static final String lib = "Array";

	/**
	 * Reference of the script-side array; -1 marks a wrapper with no array, and only the
	 * constructors ever set the field.
	 */
	private int arrayRef = -1;

	boolean isvalid() { return (arrayRef != -1);}
	public Array() { arrayRef = -1; }
	public Array(int ref) { arrayRef = ref; }
	/**
	 * Copies just the reference number, so both wrappers address the same array and no library
	 * call is made.
	 */
	public Array(Array a) { arrayRef = a.arrayRef; }

	/**
	 * The getSet overloads are plain aliases: the one-argument form reads through at, and the
	 * two-argument forms write through the atSet overload matching the value's static type.
	 */
	public String getSet(int pos) {
		return at(pos);
	}

	public int getSet(int pos, int val) {
		return atSet(pos, val);
	}

	public int getSet(int pos, double val) {
		return atSet(pos, val);
	}

	public int getSet(int pos, String val) {
		return atSet(pos, val);
	}

	@Override
	public String toString() {
		// Returns the bare reference number, e.g. "3", not the array's contents.
		return Integer.toString(arrayRef);
	}

	// Wmls lib functions (invoke back to WmlScript)

	//
	// Array lib functions
	//
	
    public static int add(Array a, int elem) {
    	// Reads a.arrayRef directly, so a null Array throws NullPointerException before any string
    	// is built; with reference 3 and elem 5 the call is "Array.add(3, 5)".
    	return wj.wmlsLibCallIEx(lib + ".add(" + a.arrayRef + ", " + elem + ")");
    }

    public static int add(Array a, double elem) {
    	// The double is appended in Java's default form, so 2.5 gives "Array.add(3, 2.5)" and 1e7
    	// gives "Array.add(3, 1.0E7)".
    	return wj.wmlsLibCallIEx(lib + ".add(" + a.arrayRef + ", " + elem + ")");
    }
    
    public static int add(Array a, String elem) {
    	return wj.wmlsLibCallIEx(lib + ".add(" + a.arrayRef + ", '" + wmlsString(elem) + "')");
    }
    
    public String at(int pos) {
    	// Uses this wrapper's own reference rather than an Array argument, and its result comes
    	// back as a String through wmlsLibCallSEx.
    	return wj.wmlsLibCallSEx(lib + ".at(" + arrayRef + ", " + pos + ")");
    }

    public int atSet(int pos, int val) {
    	return wj.wmlsLibCallIEx(lib + ".atSet(" + arrayRef + ", " + pos + ", " + val + ")");
    }

    public int atSet(int pos, double val) {
    	return wj.wmlsLibCallIEx(lib + ".atSet(" + arrayRef + ", " + pos + ", " + val + ")");
    }

    public int atSet(int pos, String val) {
    	return wj.wmlsLibCallIEx(lib + ".atSet(" + arrayRef + ", " + pos + ", '" + wmlsString(val) + "')");
    }

    public static Array create(int len) {
    	// The int result becomes the new wrapper's reference unchecked, so a result of -1 yields
    	// an Array whose isvalid() is false.
    	int ret = wj.wmlsLibCallIEx(lib + ".create(" + len +")");
    	return new Array(ret);
    }

    /**
     * find, findTyped and findUntyped build identical argument lists for each element type and
     * differ only in the library function named.
     */
    public static int find(Array a, int elem) {
    	return wj.wmlsLibCallIEx(lib + ".find(" + a.arrayRef + ", " + elem + ")");
    }

    public static int find(Array a, double elem) {
    	return wj.wmlsLibCallIEx(lib + ".find(" + a.arrayRef + ", " + elem + ")");
    }
    
    public static int find(Array a, String elem) {
    	return wj.wmlsLibCallIEx(lib + ".find(" + a.arrayRef + ", '" + wmlsString(elem) + "')");
    }
    
    public static int findTyped(Array a, int elem) {
    	return wj.wmlsLibCallIEx(lib + ".findTyped(" + a.arrayRef + ", " + elem + ")");
    }

    public static int findTyped(Array a, double elem) {
    	return wj.wmlsLibCallIEx(lib + ".findTyped(" + a.arrayRef + ", " + elem + ")");
    }
    
    public static int findTyped(Array a, String elem) {
    	return wj.wmlsLibCallIEx(lib + ".findTyped(" + a.arrayRef + ", '" + wmlsString(elem) + "')");
    }
    
    public static int findUntyped(Array a, int elem) {
    	return wj.wmlsLibCallIEx(lib + ".findUntyped(" + a.arrayRef + ", " + elem + ")");
    }

    public static int findUntyped(Array a, double elem) {
    	return wj.wmlsLibCallIEx(lib + ".findUntyped(" + a.arrayRef + ", " + elem + ")");
    }

    public static int findUntyped(Array a, String elem) {
    	return wj.wmlsLibCallIEx(lib + ".findUntyped(" + a.arrayRef + ", '" + wmlsString(elem) + "')");
    }
 
    public static int free(Array a) {
    	// The wrapper's arrayRef is left unchanged here, so it still holds the same number after
    	// the call.
    	return wj.wmlsLibCallIEx(lib + ".free(" + a.arrayRef + ")");
    }

    public static int length(Array a) {
    	return wj.wmlsLibCallIEx(lib + ".length(" + a.arrayRef + ")");
    }

    public static String printLog(Array a) {
    	return wj.wmlsLibCallSEx(lib + ".printLog(" + a.arrayRef + ")");
    }
    
    public static int size(Array a) {
    	return wj.wmlsLibCallIEx(lib + ".size(" + a.arrayRef + ")");
    }

    public static int sort(Array a) {
    	return wj.wmlsLibCallIEx(lib + ".sort(" + a.arrayRef + ")");
    }

    public static int sortTyped(Array a) {
    	return wj.wmlsLibCallIEx(lib + ".sortTyped(" + a.arrayRef + ")");
    }
   
    public static int sortUntyped(Array a) {
    	return wj.wmlsLibCallIEx(lib + ".sortUntyped(" + a.arrayRef + ")");
    }
}
