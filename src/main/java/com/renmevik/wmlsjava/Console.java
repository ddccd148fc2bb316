/*
 * Forwards text to the Console library's print and printLn, quoting it after wmlsString and
 * returning the int from wj.wmlsLibCallIEx.
 */
package com.renmevik.wmlsjava;

import java.lang.String;

//
// Console Class 
//
public class Console extends Wmls2Java {
	static final String lib = "Console";

	public static int print(String str) { 
		return wj.wmlsLibCallIEx(lib + ".print('" + wmlsString(str) + "')"); 
	} 

	public static int printLn(String str) { 
		return wj.wmlsLibCallIEx(lib + ".printLn('" + wmlsString(str) + "')"); 
	} 
}
