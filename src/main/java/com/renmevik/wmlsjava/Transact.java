/*
 * Wraps the Transact library. Each method writes the full call, library prefix included, as text
 * and passes it to wj.wmlsLibCallIEx, or to wmlsLibCallSEx for buildMessageToStr, returning that
 * result unchanged. Strings are put between single quotes exactly as given, without wmlsString,
 * and ints are concatenated as decimal text. The two boolean flags go through the inherited bool
 * helper first. Values such as socket, handle, storeId and recordId are only copied into the text,
 * so this class enforces no order among connect, send, receive and disconnect calls.
 */
package com.renmevik.wmlsjava;

public class Transact extends Wmls2Java {
	static final java.lang.String lib="Transact";

	public static int activatePrnLog() {
		return wj.wmlsLibCallIEx("Transact.activatePrnLog()");
	}
	public static int addMessageHeader(java.lang.String header, int len) {
		// len is sent separately from the header text, and nothing here checks that it matches the
		// header's length.
		return wj.wmlsLibCallIEx("Transact.addMessageHeader('"+header+"', "+len+")");
	}
	public static int addMessageTrailler(java.lang.String trailler, int len) {
		return wj.wmlsLibCallIEx("Transact.addMessageTrailler('"+trailler+"', "+len+")");
	}
	public static int buildMessage(java.lang.String fieldList) {
		return wj.wmlsLibCallIEx("Transact.buildMessage('"+fieldList+"')");
	}
	public static int buildMessageFromRecord(int storeId, int recordId) {
		return wj.wmlsLibCallIEx("Transact.buildMessageFromRecord("+storeId+", "+recordId+")");
	}
	public static java.lang.String buildMessageToStr(java.lang.String fieldList) {
		return wj.wmlsLibCallSEx("Transact.buildMessageToStr('"+fieldList+"')");
	}
	public static int calcErrDettect(java.lang.String method, int len) {
		return wj.wmlsLibCallIEx("Transact.calcErrDettect('"+method+"', "+len+")");
	}
	public static int connect(java.lang.String host, int port, boolean useSSL) {
		// useSSL goes through bool instead of being concatenated directly, so its text is whatever
		// bool returns; transactMessage treats isSec the same way.
		return wj.wmlsLibCallIEx("Transact.connect('"+host+"', "+port+", "+bool(useSSL)+")");
	}
	public static int connectSec(java.lang.String host, int port, int secType) {
		return wj.wmlsLibCallIEx("Transact.connectSec('"+host+"', "+port+", "+secType+")");
	}
	public static int deactivatePrnLog() {
		return wj.wmlsLibCallIEx("Transact.deactivatePrnLog()");
	}
	public static int disconnect(int handle) {
		return wj.wmlsLibCallIEx("Transact.disconnect("+handle+")");
	}
	public static int readPackager(java.lang.String name) {
		return wj.wmlsLibCallIEx("Transact.readPackager('"+name+"')");
	}
	public static int receiveMessage(int socket, java.lang.String mandatFieldList, int timeout) {
		// Example: receiveMessage(5, "F1", 30) produces Transact.receiveMessage(5, 'F1', 30).
		return wj.wmlsLibCallIEx("Transact.receiveMessage("+socket+", '"+mandatFieldList+"', "+timeout+")");
	}
	public static int receiveToRecord(int socket, int storeId, java.lang.String mandatFieldList, int timeout) {
		return wj.wmlsLibCallIEx("Transact.receiveToRecord("+socket+", "+storeId+", '"+mandatFieldList+"', "+timeout+")");
	}
	public static int recv(int socket, int expectedLen, int timeout, java.lang.String varPref, java.lang.String varTotPref) {
		// Both prefix strings are quoted and placed after the timeout, varPref first and then
		// varTotPref; recvHexa uses the same layout.
		return wj.wmlsLibCallIEx("Transact.recv("+socket+", "+expectedLen+", "+timeout+", '"+varPref+"', '"+varTotPref+"')");
	}
	public static int recvHexa(int socket, int expectedLen, int timeout, java.lang.String varPref, java.lang.String varTotPref) {
		return wj.wmlsLibCallIEx("Transact.recvHexa("+socket+", "+expectedLen+", "+timeout+", '"+varPref+"', '"+varTotPref+"')");
	}
	public static int send(int socket, java.lang.String msg) {
		return wj.wmlsLibCallIEx("Transact.send("+socket+", '"+msg+"')");
	}
	public static int sendBuiltMessage(int socket) {
		return wj.wmlsLibCallIEx("Transact.sendBuiltMessage("+socket+")");
	}
	public static int sendFromRecord(int socket, int storeId, int recordId) {
		return wj.wmlsLibCallIEx("Transact.sendFromRecord("+socket+", "+storeId+", "+recordId+")");
	}
	public static int sendHexa(int socket, java.lang.String msg) {
		// msg is quoted unchanged, so send and sendHexa differ only in the function name written
		// into the call.
		return wj.wmlsLibCallIEx("Transact.sendHexa("+socket+", '"+msg+"')");
	}
	public static int sendMessage(int socket, java.lang.String fieldList) {
		return wj.wmlsLibCallIEx("Transact.sendMessage("+socket+", '"+fieldList+"')");
	}
	public static int setChannel(java.lang.String channel, int headerLen, int trailerLen) {
		return wj.wmlsLibCallIEx("Transact.setChannel('"+channel+"', "+headerLen+", "+trailerLen+")");
	}
	public static int setMessageHeader(java.lang.String header) {
		return wj.wmlsLibCallIEx("Transact.setMessageHeader('"+header+"')");
	}
	public static int setMessageTrailler(java.lang.String trailler) {
		return wj.wmlsLibCallIEx("Transact.setMessageTrailler('"+trailler+"')");
	}
	public static int transactMessage(java.lang.String host, int port, boolean isSec, java.lang.String header, int headerLen, java.lang.String trailer, int trailerLen, java.lang.String fieldList, java.lang.String fieldListResp) {
		// Arguments are written in parameter order, nine in all: host, port, isSec through bool,
		// header, headerLen, trailer, trailerLen, then the request field list and the response
		// field list.
		return wj.wmlsLibCallIEx("Transact.transactMessage('"+host+"', "+port+", "+bool(isSec)+", '"+header+"', "+headerLen+", '"+trailer+"', "+trailerLen+", '"+fieldList+"', '"+fieldListResp+"')");
	}
	public static int unpackReceivedMessage(java.lang.String mandatoryFields) {
		return wj.wmlsLibCallIEx("Transact.unpackReceivedMessage('"+mandatoryFields+"')");
	}
}
