/*
 * Wraps the File script library. Each method builds call text and passes it to wj.wmlsLibCallIEx,
 * or to wmlsLibCallSEx for read, while the constants supply open flags and seek origins. Ints are
 * written as decimal numbers and booleans through the inherited bool.
 */
package com.renmevik.wmlsjava;

public class File extends Wmls2Java {

    /**
     * The _O_ values are bit flags combined with |. For example, _O_WRONLY | _O_CREAT | _O_TRUNC
     * is 0x0001 + 0x0100 + 0x0200 = 0x0301, which open writes in decimal as File.open('log.txt',
     * 769). _O_RDONLY is 0 and adds no bit.
     */
    public static final int _O_APPEND = 0x0008; /* O_APPEND */
    public static final int _O_BINARY = 0x8000; /* O_BINARY */
    public static final int _O_CREAT = 0x0100; /* O_CREAT */
    public static final int _O_EXCL = 0x0400; /* O_EXCL */
    public static final int _O_PLAT_FILE = 0x2000000;
    public static final int _O_RDONLY = 0x0000; /* O_RDONLY */
    public static final int _O_RDWR = 0x0002; /* O_RDWR */
    public static final int _O_TEXT = 0x4000; /* O_TEXT */
    public static final int _O_TRUNC = 0x0200; /* O_TRUNC */
    public static final int _O_WRONLY = 0x0001;   /* O_WRONLY */
    /**
     * SEEK_SET 0, SEEK_CUR 1 and SEEK_END 2 are the origin values seek writes after the
     * displacement, as in File.seek(3, -4, 2).
     */
    public static final int SEEK_CUR = 1;
    public static final int SEEK_END = 2; /* SEEK_END, end of file */

    static final java.lang.String lib = "File";
    public static final int SEEK_SET = 0; /* SEEK_SET, start of file */

    public static int close(int handle) {
        return wj.wmlsLibCallIEx("File.close(" + handle + ")");
    }

    public static int erase(java.lang.String filename) {
        return wj.wmlsLibCallIEx("File.erase('" + filename + "')");
    }

    public static int seek(int handle, int displacement, int origin) {
        return wj.wmlsLibCallIEx("File.seek(" + handle + ", " + displacement + ", " + origin + ")");
    }

    public static int move(java.lang.String fromName, java.lang.String toName, boolean forceOverwrite) {
        return wj.wmlsLibCallIEx("File.move('" + fromName + "', '" + toName + "', " + bool(forceOverwrite) + ")");
    }

    public static int open(java.lang.String fileName, int flags) {
        return wj.wmlsLibCallIEx("File.open('" + fileName + "', " + flags + ")");
    }

    /**
     * This is the only method here that returns text; numBytes goes in unquoted and toHexa through
     * bool.
     */
    public static java.lang.String read(int handle, int numBytes, boolean toHexa) {
        return wj.wmlsLibCallSEx("File.read(" + handle + ", " + numBytes + ", " + bool(toHexa) + ")");
    }

    public static int write(int handle, java.lang.String bytes, boolean isHexa) {
        return wj.wmlsLibCallIEx("File.write(" + handle + ", '" + bytes + "', " + bool(isHexa) + ")");
    }

}
