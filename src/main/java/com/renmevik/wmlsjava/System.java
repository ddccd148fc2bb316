/*
 * Forwards System library calls by writing each whole call, such as System.days2Date(30), as text
 * and passing it to the wj method that matches the return type: wmlsLibCallIEx for int,
 * wmlsLibCallSEx for string and wmlsLibCallBEx for boolean.
 */
package com.renmevik.wmlsjava;

public class System extends Wmls2Java {
	static final java.lang.String lib="System";

	public static int currentTicks() {
		return wj.wmlsLibCallIEx("System.currentTicks()");
	}
	public static int batteryCharge() {
		return wj.wmlsLibCallIEx("System.batteryCharge()");
	}
	public static int currentTimeSecs() {
		return wj.wmlsLibCallIEx("System.currentTimeSecs()");
	}
	public static int date2Days(java.lang.String date) {
		// The date is placed between single quotes exactly as given, without wmlsString.
		return wj.wmlsLibCallIEx("System.date2Days('"+date+"')");
	}
	public static int date2DayOfWeek(java.lang.String date) {
		// Always throws nonPortedFeaturePleaseCallSupport carrying the call text, and never calls
		// the library.
		throw new nonPortedFeaturePleaseCallSupport("System.date2DayOfWeek('"+date+"')");
	}
	public static java.lang.String datetime() {
		return wj.wmlsLibCallSEx("System.datetime()");
	}
	public static int datetime2Seconds(java.lang.String dateTime) {
		return wj.wmlsLibCallIEx("System.datetime2Seconds('"+dateTime+"')");
	}
	public static java.lang.String days2Date(int days) {
		return wj.wmlsLibCallSEx("System.days2Date("+days+")");
	}
	public static boolean isValidDate(java.lang.String dateTime) {
		return wj.wmlsLibCallBEx("System.isValidDate('"+dateTime+"')");
	}
	public static java.lang.String seconds2Datetime(int seconds) {
		return wj.wmlsLibCallSEx("System.seconds2Datetime("+seconds+")");
	}
}
