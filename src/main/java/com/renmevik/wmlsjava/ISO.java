/*
 * Exposes the ISO script library to Java as static methods. Each method renders its own name and
 * arguments into call text such as ISO.connect('h', 80, ...) and hands that text to the shared wj
 * object inherited from Wmls2Java. Methods returning int go through wmlsLibCallIEx and those
 * returning String through wmlsLibCallSEx, so the Java result is whatever that call yields. String
 * arguments are wrapped in single quotes, int arguments are written as decimal text, and boolean
 * arguments pass through the inherited bool helper. No state is kept here apart from the library
 * prefix, so this class imposes no order between calls.
 */
package com.renmevik.wmlsjava;

import java.lang.String;

public class ISO extends Wmls2Java {
    /**
     * Prefix placed before every function name; the text sent is this prefix, a dot, the function
     * name and a parenthesised argument list.
     */
    final static String lib = "ISO";

    static public int activatePrnLog() {
        return wj.wmlsLibCallIEx(lib +".activatePrnLog()");
    }
    /**
     * The rule string is quoted, so buildMessage("R1") sends ISO.buildMessage('R1').
     */
    static public int buildMessage(String in_rule) {
        return wj.wmlsLibCallIEx(lib +".buildMessage('"+ in_rule +"')");
    }
    /**
     * Both ints are written bare, so buildMessageFromRecord(2, 5) sends
     * ISO.buildMessageFromRecord(2, 5).
     */
    static public int buildMessageFromRecord(int in_iso, int in_r) {
        return wj.wmlsLibCallIEx(lib +".buildMessageFromRecord("+ in_iso +", "+ in_r +")");
    }
    static public String buildMessageToStr(String in_rule) {
        return wj.wmlsLibCallSEx(lib +".buildMessageToStr('"+ in_rule +"')");
    }
    static public int calcErrDettect(String in_f, int in_n) {
        return wj.wmlsLibCallIEx(lib +".calcErrDettect('"+ in_f +"', "+ in_n +")");
    }
    /**
     * Boolean overload, where the flag is rendered by bool(in_sum) rather than Java's own
     * true/false text. The int overload below writes its number unquoted, so both reach the same
     * library function with different argument forms.
     */
    static public int calcSum(String in_s, boolean in_sum) {
        return wj.wmlsLibCallIEx(lib +".calcSum('"+ in_s +"', "+ bool(in_sum) +")");
    }
    static public int calcSum(String in_s, int in_sum) {
        return wj.wmlsLibCallIEx(lib +".calcSum('"+ in_s +"', "+ in_sum +")");
    }
    /**
     * Same split as calcSum: a boolean flag goes through bool, and an int overload writes the
     * number as is.
     */
    static public int calcSumHex(String in_s, boolean in_sum) {
        return wj.wmlsLibCallIEx(lib +".calcSumHex('"+ in_s +"', "+ bool(in_sum) +")");
    }
    static public int calcSumHex(String in_s, int in_sum) {
        return wj.wmlsLibCallIEx(lib +".calcSumHex('"+ in_s +"', "+ in_sum +")");
    }
    static public String charToHex(String in_s) {
        return wj.wmlsLibCallSEx(lib +".charToHex('"+ in_s +"')");
    }
    /**
     * The host is quoted, the port is written as digits and the flag goes through bool, so
     * connect("h", 80, true) sends ISO.connect('h', 80, followed by bool(true) and a closing
     * parenthesis.
     */
    static public int connect(String in_s, int in_p, boolean in_t) {
        return wj.wmlsLibCallIEx(lib +".connect('"+ in_s +"', "+ in_p +", "+ bool(in_t) +")");
    }
    /**
     * Unlike connect, the third argument is an int and is written unquoted.
     */
    static public int connectSec(String in_s, int in_p, int i_t) {
        return wj.wmlsLibCallIEx(lib +".connectSec('"+ in_s +"', "+ in_p +", "+ i_t +")");
    }
    static public int deactivatePrnLog() {
        return wj.wmlsLibCallIEx(lib +".deactivatePrnLog()");
    }
    static public int disconnect(int in_i_s) {
        return wj.wmlsLibCallIEx(lib +".disconnect("+ in_i_s +")");
    }
    static public String hexToChar(String in_s_hx) {
        return wj.wmlsLibCallSEx(lib +".hexToChar('"+ in_s_hx +"')");
    }
    /**
     * The endianness flag is rendered through bool; the hex string is quoted.
     */
    static public int hexToInt(String in_s_hx, boolean in_big_endian) {
        return wj.wmlsLibCallIEx(lib +".hexToInt('"+ in_s_hx +"', "+ bool(in_big_endian) +")");
    }
    /**
     * The int is written bare and the endianness flag goes through bool; the String result comes
     * from wmlsLibCallSEx.
     */
    static public String intToHex(int in_i, boolean in_big_endian) {
        return wj.wmlsLibCallSEx(lib +".intToHex("+ in_i +", "+ bool(in_big_endian) +")");
    }
    static public int preConnect(String in_s, int in_p, boolean in_t) {
        return wj.wmlsLibCallIEx(lib +".preConnect('"+ in_s +"', "+ in_p +", "+ bool(in_t) +")");
    }
    static public int readPackager(String in_s_pkg) {
        return wj.wmlsLibCallIEx(lib +".readPackager('"+ in_s_pkg +"')");
    }
    /**
     * The socket handle and timeout are written bare and in_r is quoted, giving for example
     * ISO.receiveMessage(1, 'R', 30).
     */
    static public int receiveMessage(int in_i_s, String in_r, int in_tmout) {
        return wj.wmlsLibCallIEx(lib +".receiveMessage("+ in_i_s +", '"+ in_r +"', "+ in_tmout +")");
    }
    /**
     * Handle, record number and timeout are bare, and only in_r is quoted.
     */
    static public int receiveToRecord(int in_i_s, int in_iso, String in_r, int in_tmout) {
        return wj.wmlsLibCallIEx(lib +".receiveToRecord("+ in_i_s +", "+ in_iso +", '"+ in_r +"', "+ in_tmout +")");
    }
    static public int sendBuiltMessage(int in_i_s) {
        return wj.wmlsLibCallIEx(lib +".sendBuiltMessage("+ in_i_s +")");
    }
    static public int sendFromRecord(int in_i_s, int in_iso, int in_r) {
        return wj.wmlsLibCallIEx(lib +".sendFromRecord("+ in_i_s +", "+ in_iso +", "+ in_r +")");
    }
    static public int sendMessage(int in_i_s, String in_r) {
        return wj.wmlsLibCallIEx(lib +".sendMessage("+ in_i_s +", '"+ in_r +"')");
    }
    static public int setChannel(String in_ch, int in_h, int in_t) {
        return wj.wmlsLibCallIEx(lib +".setChannel('"+ in_ch +"', "+ in_h +", "+ in_t +")");
    }
    static public int setMessageHeader(String in_m_h) {
        return wj.wmlsLibCallIEx(lib +".setMessageHeader('"+ in_m_h +"')");
    }
    static public int setMessageTrailler(String in_m_t) {
        return wj.wmlsLibCallIEx(lib +".setMessageTrailler('"+ in_m_t +"')");
    }
    /**
     * The variable name is passed quoted like any other string; the Java side receives only the
     * int result of the call.
     */
    static public int setVarSequenceFromBuiltMsg(String out_vname) {
        return wj.wmlsLibCallIEx(lib +".setVarSequenceFromBuiltMsg('"+ out_vname +"')");
    }
    /**
     * The transact overload pairs differ only in in_ch. The int version writes it bare, as in ...,
     * 3, ..., while the String version wraps it in quotes, as in ..., '3', ..., so the library
     * sees a number or a string in that position.
     */
    static public int transactFromRecord(String in_host, int in_port, int in_iso, int in_r, int in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromRecord('"+ in_host +"', "+ in_port +", "+ in_iso +", "+ in_r +", "+ in_ch +", '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    /**
     * String-channel twin of the method above; every other argument is rendered identically.
     */
    static public int transactFromRecord(String in_host, int in_port, int in_iso, int in_r, String in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromRecord('"+ in_host +"', "+ in_port +", "+ in_iso +", "+ in_r +", '"+ in_ch +"', '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    static public int transactFromRecordToVar(String in_host, int in_port, int in_iso, int in_r, int in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromRecordToVar('"+ in_host +"', "+ in_port +", "+ in_iso +", "+ in_r +", "+ in_ch +", '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    static public int transactFromRecordToVar(String in_host, int in_port, int in_iso, int in_r, String in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromRecordToVar('"+ in_host +"', "+ in_port +", "+ in_iso +", "+ in_r +", '"+ in_ch +"', '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    /**
     * Here in_r is a quoted string while in_iso stays numeric, so the argument list mixes both
     * forms in that order.
     */
    static public int transactFromStrToRecord(String in_host, int in_port, int in_iso, String in_r, int in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromStrToRecord('"+ in_host +"', "+ in_port +", "+ in_iso +", '"+ in_r +"', "+ in_ch +", '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    static public int transactFromStrToRecord(String in_host, int in_port, int in_iso, String in_r, String in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromStrToRecord('"+ in_host +"', "+ in_port +", "+ in_iso +", '"+ in_r +"', '"+ in_ch +"', '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    /**
     * There is no in_iso argument, so the list has seven entries instead of eight.
     */
    static public int transactFromStrToVar(String in_host, int in_port, String in_r, int in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromStrToVar('"+ in_host +"', "+ in_port +", '"+ in_r +"', "+ in_ch +", '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    static public int transactFromStrToVar(String in_host, int in_port, String in_r, String in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromStrToVar('"+ in_host +"', "+ in_port +", '"+ in_r +"', '"+ in_ch +"', '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    /**
     * Same argument layout as transactFromStrToVar, with only the function name in the call text
     * changing.
     */
    static public int transactFromVarSequenceToVar(String in_host, int in_port, String in_r, int in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromVarSequenceToVar('"+ in_host +"', "+ in_port +", '"+ in_r +"', "+ in_ch +", '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    static public int transactFromVarSequenceToVar(String in_host, int in_port, String in_r, String in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactFromVarSequenceToVar('"+ in_host +"', "+ in_port +", '"+ in_r +"', '"+ in_ch +"', '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    static public int transactMessage(String in_host, int in_port, String in_r, int in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactMessage('"+ in_host +"', "+ in_port +", '"+ in_r +"', "+ in_ch +", '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    static public int transactMessage(String in_host, int in_port, String in_r, String in_ch, String in_message_header, String in_message_trailler, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".transactMessage('"+ in_host +"', "+ in_port +", '"+ in_r +"', '"+ in_ch +"', '"+ in_message_header +"', '"+ in_message_trailler +"', '"+ in_mandat_fields +"')");
    }
    /**
     * Both arguments are quoted, giving ISO.unpackHexa('...', '...').
     */
    static public int unpackHexa(String in_s_hx, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".unpackHexa('"+ in_s_hx +"', '"+ in_mandat_fields +"')");
    }
    static public int unpackHexaFromVar(String in_vname, String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".unpackHexaFromVar('"+ in_vname +"', '"+ in_mandat_fields +"')");
    }
    /**
     * A single quoted argument; the call text names no socket or record.
     */
    static public int unpackReceivedMessage(String in_mandat_fields) {
        return wj.wmlsLibCallIEx(lib +".unpackReceivedMessage('"+ in_mandat_fields +"')");
    }
}
