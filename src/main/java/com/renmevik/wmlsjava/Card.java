/*
 * Exposes Card library range lookups as static methods; unlike most wrappers here, every one
 * returns the String from wj.wmlsLibCallSEx. Card numbers and store names are quoted after
 * wmlsString, nDB is appended bare, and booleans are converted through bool before being appended.
 */
package com.renmevik.wmlsjava;

import java.lang.String;

//
// Card Class 
//
public class Card extends Wmls2Java {
	static final String lib = "Card";

	public static String checkRanges(String card, String labelId) { 
		return wj.wmlsLibCallSEx(lib + ".checkRanges('" + wmlsString(card) + "', '" + wmlsString(labelId) + "')"); 
	} 

	public static String checkRangesInOpenedStoreEx(String card, int nDB, boolean useRangeLen) { 
		// useRangeLen is not concatenated directly but passed through bool first.
		return wj.wmlsLibCallSEx(lib + ".checkRangesInOpenedStoreEx('" + wmlsString(card) + "', " + nDB + ", " + bool(useRangeLen) + ")"); 
	} 

	public static String checkRangesInStore(String card, String storeName) { 
		return wj.wmlsLibCallSEx(lib + ".checkRangesInStore('" + wmlsString(card) + "', '" + wmlsString(storeName) + "')"); 
	} 

	public static String checkRangesInStoreEx(String card, String storeName, boolean useRangeLen) { 
		return wj.wmlsLibCallSEx(lib + ".checkRangesInStoreEx('" + wmlsString(card) + "', '" + wmlsString(storeName) + "', " + bool(useRangeLen) + ")"); 
	} 

	/**
	 * findFirstRangeInStore and findNextRangeInStore build the same argument list, nDB bare then
	 * the quoted card, and differ only in the function name; no position is tracked between them
	 * in Java.
	 */
	public static String findFirstRangeInStore(int nDB, String card) { 
		return wj.wmlsLibCallSEx(lib + ".findFirstRangeInStore(" + nDB + ", '" + wmlsString(card) + "')"); 
	} 

	public static String findNextRangeInStore(int nDB, String card) { 
		return wj.wmlsLibCallSEx(lib + ".findNextRangeInStore(" + nDB + ", '" + wmlsString(card) + "')"); 
	} 
}
