package com.pelnevo.dukpt.ipek;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * Initial PIN encryption key (IPEK, 16 bytes) and key serial number (KSN, 10 bytes) of an
 * ANSI X9.24-1 DUKPT terminal. Gives the current key for the transaction counter in the KSN.
 */
public class InitialPinEncryptionKey {

    private static final byte[] KEY_MASK = Hex.decode("C0C0C0C000000000C0C0C0C000000000");
    private static final int COUNTER_BITS = 21;

    private final byte[] ipek;
    private final byte[] ksn;

    public InitialPinEncryptionKey(String ipekHex, String ksnHex) {
        this.ipek = Hex.decode(ipekHex);
        this.ksn = Hex.decode(ksnHex);
    }

    /**
     * Current (future) key for the KSN's 21-bit counter: starting from the IPEK, for each set
     * counter bit from the highest to the lowest, the bit is set in the KSN register and the
     * non-reversible key generation process runs on the key and the register.
     */
    public byte[] getCurrentKey() {
        byte[] register = new byte[8];
        System.arraycopy(ksn, 2, register, 0, 8);
        long counter = ((register[5] & 0x1FL) << 16) | ((register[6] & 0xFFL) << 8) | (register[7] & 0xFFL);
        register[5] &= (byte) 0xE0;
        register[6] = 0;
        register[7] = 0;

        byte[] key = ipek.clone();
        for (long bit = 1L << (COUNTER_BITS - 1); bit != 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                register[5] |= (byte) (bit >> 16);
                register[6] |= (byte) (bit >> 8);
                register[7] |= (byte) bit;
                key = nonReversibleKeyGeneration(key, register);
            }
        }
        return key;
    }

    private static byte[] nonReversibleKeyGeneration(byte[] key, byte[] register) {
        byte[] masked = new byte[16];
        for (int i = 0; i < 16; i++) {
            masked[i] = (byte) (key[i] ^ KEY_MASK[i]);
        }
        byte[] result = new byte[16];
        System.arraycopy(halfKey(masked, register), 0, result, 0, 8);
        System.arraycopy(halfKey(key, register), 0, result, 8, 8);
        return result;
    }

    // (register XOR right half), DES-encrypted under the left half, XOR right half.
    private static byte[] halfKey(byte[] key, byte[] register) {
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (register[i] ^ key[8 + i]);
        }
        DESEngine des = new DESEngine();
        des.init(true, new KeyParameter(key, 0, 8));
        des.processBlock(block, 0, block, 0);
        for (int i = 0; i < 8; i++) {
            block[i] ^= key[8 + i];
        }
        return block;
    }
}
