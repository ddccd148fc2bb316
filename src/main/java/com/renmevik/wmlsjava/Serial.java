/*
 * Serial-port operations expressed as text calls: every method except receivePackedMessage joins
 * the library name, the operation name and its arguments into one call expression and hands it to
 * the shared wj object inherited from Wmls2Java. The integer or string form of the call is chosen
 * by the method's return type. Numbers are appended as decimal text and string arguments are
 * placed inside single quotes.
 */
package com.renmevik.wmlsjava;

public class Serial extends Wmls2Java {

	/**
	 * Prefix of every call expression built here, e.g. close(3) sends "Serial.close(3)".
	 */
	final static java.lang.String lib = "Serial";

	public static int close(int hSerialPort) {
		return wj.wmlsLibCallIEx(lib + ".close(" + hSerialPort + ")");
	}

	public static int getSignals(int nSerialPort) {
		return wj.wmlsLibCallIEx(lib + ".getSignals(" + nSerialPort + ")");
	}

	public static int open(java.lang.String comPort, java.lang.String comSpeed, java.lang.String param) {
		// Builds e.g. Serial.open('COM1', '9600', '8N1'), with all three arguments quoted.
		return wj.wmlsLibCallIEx(lib + ".open('" + comPort + "', '" + comSpeed + "', '" + param + "')");
	}

	public static java.lang.String read(int hSerialPort) {
		return wj.wmlsLibCallSEx(lib + ".read(" + hSerialPort + ")");
	}

	public static java.lang.String receiveMessage(int hSerialPort) {
		return wj.wmlsLibCallSEx(lib + ".receiveMessage(" + hSerialPort + ")");
	}

	public static int receivePackedMessage(int hSerialPort) {
		// Throws instead of returning; since no throws clause is declared, the exception is
		// unchecked and reaches the caller uncaught.
		throw new nonPortedFeaturePleaseCallSupport(lib + ".receivePackedMessage(" + hSerialPort + ")");
	}

	public static int sendMessage(int hSerialPort, java.lang.String message) {
		return wj.wmlsLibCallIEx(lib + ".sendMessage(" + hSerialPort + ", '" + message + "')");
	}

	public static int sendPackedMessage(int hSerialPort, int hPackedMessage) {
		return wj.wmlsLibCallIEx(lib + ".sendPackedMessage(" + hSerialPort + ", " + hPackedMessage + ")");
	}

	public static int setSignals(int hSerialPort, int nSignal) {
		return wj.wmlsLibCallIEx(lib + ".setSignals(" + hSerialPort + ", " + nSignal + ")");
	}

	public static java.lang.String transactHexa(java.lang.String comPort, java.lang.String comSpeed, int timeout, java.lang.String data, int bufSize, int timeoutExt) {
		// Takes a port name and speed rather than a handle from open; the three text arguments are
		// quoted and the three numbers are not.
		return wj.wmlsLibCallSEx(lib + ".transactHexa('" + comPort + "', '" + comSpeed + "', " + timeout + ", '" + data + "', " + bufSize + ", " + timeoutExt + ")");
	}

	public static java.lang.String transactHexaEx(java.lang.String comPort, java.lang.String comSpeed, int timeout, java.lang.String data, int bufSize, int timeoutExt, int noData) {
		// Same expression as transactHexa with noData appended as a seventh, unquoted argument.
		return wj.wmlsLibCallSEx(lib + ".transactHexaEx('" + comPort + "', '" + comSpeed + "', " + timeout + ", '" + data + "', " + bufSize + ", " + timeoutExt + ", " + noData + ")");
	}

	public static int write(int hSerialPort, java.lang.String buffer) {
		return wj.wmlsLibCallIEx(lib + ".write(" + hSerialPort + ", '" + buffer + "')");
	}

	public static int writeHexa(int hSerialPort, java.lang.String buffer) {
		return wj.wmlsLibCallIEx(lib + ".writeHexa(" + hSerialPort + ", '" + buffer + "')");
	}

}
