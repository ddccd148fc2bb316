/*
 * Writes ints and shorts into a byte array in little-endian order, with the least significant byte
 * at the offset.
 */
package com.sylefen.pwhal.common.util;

public class DataHelper {

    private DataHelper() {}
    
    /**
     * Writes offset to offset+3; for example 0x12345678 is stored as 78 56 34 12.
     */
    public static void intToByteArray(int value, byte[] byteArray, int offset) {
 
            byteArray[offset + 3] = (byte) (value >> 24);
            byteArray[offset + 2] = (byte) ((value >> 16) & 0xFF);
            byteArray[offset + 1] = (byte) ((value >> 8) & 0xFF);
            byteArray[offset] = (byte) (value & 0xFF);
        
    }
    
    /**
     * Writes offset and offset+1, low byte first.
     */
    public static void shortToByteArray(short value, byte[] byteArray, int offset) {
        
            byteArray[offset + 1] = (byte) (value >> 8);
            byteArray[offset] = (byte) (value & 0xFF);
    }
    
}
