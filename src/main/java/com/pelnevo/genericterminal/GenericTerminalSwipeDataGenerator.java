package com.pelnevo.genericterminal;

import com.pelnevo.dukpt.ipek.InitialPinEncryptionKey;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

/**
 * Encrypts and decrypts data as a DUKPT terminal does (ANSI X9.24-1) under the current key of an
 * IPEK and KSN.
 * Choices: usePinVariant true takes the PIN encryption key (current key XOR the PIN variant),
 * false the data encryption key (current key XOR the data variant, each half then TDES-encrypted
 * under it); cipher is two-key TDES in CBC mode with a zero IV; input is zero-padded to a multiple
 * of 8 bytes and decrypt drops up to 7 trailing zero bytes (so data ending in 00 comes back
 * shorter); encrypt and decrypt return lowercase hex (Hex.toHexString, as the demo itself uses).
 */
public class GenericTerminalSwipeDataGenerator {

    private static final byte[] PIN_VARIANT = Hex.decode("00000000000000FF00000000000000FF");
    private static final byte[] DATA_VARIANT = Hex.decode("0000000000FF00000000000000FF0000");

    private final InitialPinEncryptionKey initialPinEncryptionKey;
    private final boolean usePinVariant;
    private byte[] dataEncryptionKey;

    public GenericTerminalSwipeDataGenerator(InitialPinEncryptionKey initialPinEncryptionKey, boolean usePinVariant) {
        this.initialPinEncryptionKey = initialPinEncryptionKey;
        this.usePinVariant = usePinVariant;
    }

    /**
     * The key that encrypt and decrypt use (16 bytes), derived once and kept.
     */
    public byte[] getDataEncryptionKey() {
        if (dataEncryptionKey == null) {
            byte[] currentKey = initialPinEncryptionKey.getCurrentKey();
            byte[] variantKey = xor(currentKey, usePinVariant ? PIN_VARIANT : DATA_VARIANT);
            if (usePinVariant) {
                dataEncryptionKey = variantKey;
            } else {
                dataEncryptionKey = Arrays.concatenate(
                        tdes(true, variantKey, Arrays.copyOfRange(variantKey, 0, 8)),
                        tdes(true, variantKey, Arrays.copyOfRange(variantKey, 8, 16)));
            }
        }
        return dataEncryptionKey;
    }

    public String encrypt(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        return Hex.toHexString(tdes(true, getDataEncryptionKey(), padded));
    }

    public String decrypt(byte[] data) {
        byte[] plain = tdes(false, getDataEncryptionKey(), data);
        int length = plain.length;
        while (length > 0 && length > plain.length - 8 && plain[length - 1] == 0) {
            length--;
        }
        return Hex.toHexString(plain, 0, length);
    }

    private static byte[] tdes(boolean encrypt, byte[] key, byte[] data) {
        BufferedBlockCipher cipher = new DefaultBufferedBlockCipher(CBCBlockCipher.newInstance(new DESedeEngine()));
        cipher.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            cipher.doFinal(out, length);
        } catch (org.bouncycastle.crypto.InvalidCipherTextException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }
}
