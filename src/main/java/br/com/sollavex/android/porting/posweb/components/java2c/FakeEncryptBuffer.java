/*
 * Encrypts a buffer of hex text with two-key triple DES in ECB mode and returns the result as hex
 * text bytes, or null if any step throws. The input bytes become a string in the platform default
 * charset, are hex-decoded, encrypted and then hex-encoded again.
 */
package br.com.sollavex.android.porting.posweb.components.java2c;

import com.sylefen.pwhal.common.util.Util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class FakeEncryptBuffer {

    public static byte[] encrypt(byte[] data) {

        try {
            // 3DES
            byte[] hex3deskey = Util.hexStringToByteArray("0123456789ABCDEFFEDCBA9876543210");
            byte[] hexa_key = null;
            int key_size = hex3deskey.length;
            // A 16-byte key becomes 24 bytes by copying its first 8 bytes to the end, giving the
            // K1-K2-K1 layout that DESede accepts.
            if (key_size == 16) {
                hexa_key = new byte[24];
                System.arraycopy(hex3deskey, 0, hexa_key, 0, 16);
                System.arraycopy(hex3deskey, 0, hexa_key, 16, 8);
            }

            SecretKey key = new SecretKeySpec(hexa_key, "DESede");
            Cipher c3des;
            c3des = Cipher.getInstance("DESede/ECB/NoPadding");


            // ENCRYPT
            c3des.init(Cipher.ENCRYPT_MODE, key);

            String dataStr = new String(data, Charset.defaultCharset());
            byte[] dataHexa = Util.hexStringToByteArray(dataStr);

            // With NoPadding, the decoded input must be a whole number of 8-byte blocks. For
            // example, 16 hex characters make one block and give 16 hex characters back, while 10
            // characters make doFinal throw and the method return null.
            byte[] plainText = c3des.doFinal(dataHexa);
            Timber.d("plainText1 = " + Util.bytesToHex(plainText));

            return Util.bytesToHex(plainText).getBytes();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
