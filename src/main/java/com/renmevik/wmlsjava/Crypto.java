/*
 * Exposes the Crypto script library as static Java methods. Each one builds a call expression as
 * text, such as Crypto.decrypt('A1B2', 'K'), and hands it to wj.wmlsLibCallSEx, or to
 * wj.wmlsLibCallIEx for getLastRSAError, returning whatever comes back. No method computes
 * anything itself or keeps state in this class. String arguments are spliced between single quotes
 * in the order the script function takes them. Five methods first pass a text argument through the
 * inherited wmlsString; the rest splice it as given. Int arguments appear unquoted.
 */
package com.renmevik.wmlsjava;

public class Crypto extends Wmls2Java {

    /**
     * Holds the library name, but the methods below write the Crypto prefix literally into each
     * call text instead of reading it from here.
     */
    final static java.lang.String lib = "Crypto";

    /**
     * Builds the text from cif then key, so decrypt("A1B2", "K9") sends Crypto.decrypt('A1B2',
     * 'K9'). The Hexa, AES, 2DES and 3DES variants below follow the same two-argument shape and
     * differ only in the function name.
     */
    public static java.lang.String decrypt(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decrypt('" + cif + "', '" + key + "')");
    }

    public static java.lang.String decryptAES(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decryptAES('" + cif + "', '" + key + "')");
    }

    public static java.lang.String decrypt2DES(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decrypt2DES('" + cif + "', '" + key + "')");
    }

    public static java.lang.String decrypt2DESHexa(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decrypt2DESHexa('" + cif + "', '" + key + "')");
    }

    public static java.lang.String decrypt3DES(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decrypt3DES('" + cif + "', '" + key + "')");
    }

    public static java.lang.String decrypt3DES_EDE(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decrypt3DES_EDE('" + cif + "', '" + key + "')");
    }

    public static java.lang.String decrypt3DES_EDEHexa(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decrypt3DES_EDEHexa('" + cif + "', '" + key + "')");
    }

    public static java.lang.String decrypt3DESHexa(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decrypt3DESHexa('" + cif + "', '" + key + "')");
    }

    public static java.lang.String decryptHexa(java.lang.String cif, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.decryptHexa('" + cif + "', '" + key + "')");
    }

    /**
     * The five arguments are passed in the order msg, mod, exp, mask, hash. signRSA and
     * signRSAHexa use the same order, while the encrypt and verify RSA methods take only msg, mod
     * and exp.
     */
    public static java.lang.String decryptRSA(java.lang.String msg, java.lang.String mod, java.lang.String exp, java.lang.String mask, java.lang.String hash) {
        return wj.wmlsLibCallSEx("Crypto.decryptRSA('" + msg + "', '" + mod + "', '" + exp + "', '" + mask + "', '" + hash + "')");
    }

    public static java.lang.String decryptRSAHexa(java.lang.String msg, java.lang.String mod, java.lang.String exp, java.lang.String mask, java.lang.String hash) {
        return wj.wmlsLibCallSEx("Crypto.decryptRSAHexa('" + msg + "', '" + mod + "', '" + exp + "', '" + mask + "', '" + hash + "')");
    }

    /**
     * Unlike encryptAES and the Hexa variants, msg goes through wmlsString before it is placed
     * between the quotes. encrypt3DES does the same, and key is spliced unchanged in both.
     */
    public static java.lang.String encrypt(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encrypt('" + wmlsString(msg) + "', '" + key + "')");
    }

    public static java.lang.String encryptAES(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encryptAES('" + msg + "', '" + key + "')");
    }

    /**
     * Key comes first here, matching the parameter order, so encryptAnsiX919("K", "M") sends
     * Crypto.encryptAnsiX919('K', 'M'). The other encrypt methods send the message first.
     */
    public static java.lang.String encryptAnsiX919(java.lang.String key, java.lang.String msg) {
        return wj.wmlsLibCallSEx("Crypto.encryptAnsiX919('" + key + "', '" + msg + "')");
    }

    public static java.lang.String encrypt2DES(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encrypt2DES('" + msg + "', '" + key + "')");
    }

    public static java.lang.String encrypt2DESFix(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encrypt2DESFix('" + msg + "', '" + key + "')");
    }

    public static java.lang.String encrypt2DESHexa(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encrypt2DESHexa('" + msg + "', '" + key + "')");
    }

    public static java.lang.String encrypt3DES(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encrypt3DES('" + wmlsString(msg) + "', '" + key + "')");
    }

    public static java.lang.String encrypt3DES_EDE(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encrypt3DES_EDE('" + msg + "', '" + key + "')");
    }

    public static java.lang.String encrypt3DES_EDEHexa(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encrypt3DES_EDEHexa('" + msg + "', '" + key + "')");
    }

    public static java.lang.String encrypt3DESHexa(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encrypt3DESHexa('" + msg + "', '" + key + "')");
    }

    public static java.lang.String encryptHexa(java.lang.String msg, java.lang.String key) {
        return wj.wmlsLibCallSEx("Crypto.encryptHexa('" + msg + "', '" + key + "')");
    }

    public static java.lang.String encryptRSA(java.lang.String msg, java.lang.String mod, java.lang.String exp) {
        return wj.wmlsLibCallSEx("Crypto.encryptRSA('" + msg + "', '" + mod + "', '" + exp + "')");
    }

    public static java.lang.String encryptRSAHexa(java.lang.String msg, java.lang.String mod, java.lang.String exp) {
        return wj.wmlsLibCallSEx("Crypto.encryptRSAHexa('" + msg + "', '" + mod + "', '" + exp + "')");
    }

    /**
     * The NoPadding methods differ from encryptRSA and encryptRSAHexa only in the function name
     * written into the text; the argument list is identical.
     */
    public static java.lang.String encryptRSANoPadding(java.lang.String msg, java.lang.String mod, java.lang.String exp) {
        return wj.wmlsLibCallSEx("Crypto.encryptRSANoPadding('" + msg + "', '" + mod + "', '" + exp + "')");
    }

    public static java.lang.String encryptRSAHexaNoPadding(java.lang.String msg, java.lang.String mod, java.lang.String exp) {
        return wj.wmlsLibCallSEx("Crypto.encryptRSAHexaNoPadding('" + msg + "', '" + mod + "', '" + exp + "')");
    }

    /**
     * Both ints are concatenated without quotes, so gen3DESKey(1, 16) sends Crypto.gen3DESKey(1,
     * 16).
     */
    public static java.lang.String gen3DESKey(int parity, int len) {
        return wj.wmlsLibCallSEx("Crypto.gen3DESKey(" + parity + ", " + len + ")");
    }

    public static java.lang.String getDeterministicKey(java.lang.String hexa) {
        return wj.wmlsLibCallSEx("Crypto.getDeterministicKey('" + hexa + "')");
    }

    /**
     * This is the only method here read through wmlsLibCallIEx, so its result comes back as an int
     * rather than text.
     */
    public static int getLastRSAError() {
        return wj.wmlsLibCallIEx("Crypto.getLastRSAError()");
    }

    /**
     * fileName goes through wmlsString before quoting, as in hashFileHexa, while hashName is
     * spliced as given.
     */
    public static java.lang.String hashFile(java.lang.String fileName, java.lang.String hashName) {
        return wj.wmlsLibCallSEx("Crypto.hashFile('" + wmlsString(fileName) + "', '" + hashName + "')");
    }

    public static java.lang.String hashFileHexa(java.lang.String fileName, java.lang.String hashName) {
        return wj.wmlsLibCallSEx("Crypto.hashFileHexa('" + wmlsString(fileName) + "', '" + hashName + "')");
    }

    /**
     * hashInit, hashUpdate, hashUpdateHexa and hashFinal carry no handle, and this class stores
     * nothing between them, so whatever ties one call to the next lies outside this class.
     * hashFinal sends the empty call Crypto.hashFinal().
     */
    public static java.lang.String hashFinal() {
        return wj.wmlsLibCallSEx("Crypto.hashFinal()");
    }

    public static java.lang.String hashInit(java.lang.String hashName) {
        return wj.wmlsLibCallSEx("Crypto.hashInit('" + hashName + "')");
    }

    /**
     * data passes through wmlsString, whereas hashUpdateHexa below splices its hexa argument
     * unchanged.
     */
    public static java.lang.String hashUpdate(java.lang.String data) {
        return wj.wmlsLibCallSEx("Crypto.hashUpdate('" + wmlsString(data) + "')");
    }

    public static java.lang.String hashUpdateHexa(java.lang.String hexa) {
        return wj.wmlsLibCallSEx("Crypto.hashUpdateHexa('" + hexa + "')");
    }

    public static java.lang.String signRSA(java.lang.String msg, java.lang.String mod, java.lang.String exp, java.lang.String mask, java.lang.String hash) {
        return wj.wmlsLibCallSEx("Crypto.signRSA('" + msg + "', '" + mod + "', '" + exp + "', '" + mask + "', '" + hash + "')");
    }

    public static java.lang.String signRSAHexa(java.lang.String msg, java.lang.String mod, java.lang.String exp, java.lang.String mask, java.lang.String hash) {
        return wj.wmlsLibCallSEx("Crypto.signRSAHexa('" + msg + "', '" + mod + "', '" + exp + "', '" + mask + "', '" + hash + "')");
    }

    /**
     * Takes the same three arguments as encryptRSA, in the order msg, mod, exp.
     */
    public static java.lang.String verifyRSA(java.lang.String msg, java.lang.String mod, java.lang.String exp) {
        return wj.wmlsLibCallSEx("Crypto.verifyRSA('" + msg + "', '" + mod + "', '" + exp + "')");
    }

    public static java.lang.String verifyRSAHexa(java.lang.String msg, java.lang.String mod, java.lang.String exp) {
        return wj.wmlsLibCallSEx("Crypto.verifyRSAHexa('" + msg + "', '" + mod + "', '" + exp + "')");
    }

    /**
     * Both operands go in as given, so xor("0F", "F0") sends Crypto.xor('0F', 'F0'); the result is
     * whatever text wmlsLibCallSEx returns.
     */
    public static java.lang.String xor(java.lang.String hex1, java.lang.String hex2) {
        return wj.wmlsLibCallSEx("Crypto.xor('" + hex1 + "', '" + hex2 + "')");
    }
}
