/*
 * Derives a masked file name that starts with the given key; for AppId "POSWEB" the key replaces
 * the first character, otherwise MD5 digest bytes of AppId plus name pick the rest.
 */
package com.sylefen.tatest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Masker {
    public String maskFile(String fName, char key, String AppId) throws NoSuchAlgorithmException {
        String ret;
        String allowedChars = "0123456789abcdefghijklmnopqrstuvwxyz";
        int outLen = 12;

        if (AppId.equals("POSWEB")) {
            // fName must be non-empty, or substring throws.
            ret = key + fName.substring(1);
        } else {
            byte[] bytes = (AppId + fName).getBytes(StandardCharsets.UTF_8);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(bytes);
            StringBuilder r = new StringBuilder(key + "");
            // Stops at j = 11 because outLen is 12 and an MD5 digest has 16 bytes, giving 12
            // characters; e.g. byte 0xC8 (200) gives 200 % 36 = 20, which is 'k'.
            for (int j = 1; j < outLen && j <= d.length; j++)
                r.append(allowedChars.charAt((d[j - 1] & 0xFF) % allowedChars.length()));
            ret = r.toString();
        }
        return ret;
    }
}
