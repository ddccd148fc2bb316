/*
 * Tests DukptDemoApp's PIN and buffer encryption as round trips. Also checks
 * InitialPinEncryptionKey and GenericTerminalSwipeDataGenerator against fixed key and PIN-block
 * values derived from one IPEK and a series of KSN counters.
 */
package com.pelnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelnevo.dukpt.ipek.InitialPinEncryptionKey;
import com.pelnevo.genericterminal.GenericTerminalSwipeDataGenerator;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class DukptDemoAppTest {

    // ANSI X9.24-1 test values: BDK 0123456789ABCDEFFEDCBA9876543210 gives this IPEK for KSN
    // FFFF9876543210E00000; PIN 1234 with PAN 4012345678909 is the ISO-0 block 041274EDCBA9876F.
    private static final String X924_IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";
    private static final String X924_PIN_BLOCK = "041274EDCBA9876F";

    @Test
    public void decryptPinGivesBackWhatEncryptPinTook() {
        String encrypted = DukptDemoApp.encryptPin("0412");
        // Checks a round trip under the demo app's own IPEK and KSN.
        assertEquals("0412", DukptDemoApp.decryptPin(encrypted, DukptDemoApp.IPEK, DukptDemoApp.KSN));

        String other = DukptDemoApp.encryptPin("041274edcba9876f", X924_IPEK, "FFFF9876543210E00003");
        assertEquals("041274edcba9876f", DukptDemoApp.decryptPin(other, X924_IPEK, "FFFF9876543210E00003"));
        // The same block under counter 2 instead of 3 must encrypt differently, so the KSN takes
        // part in the key.
        assertNotEquals(other, DukptDemoApp.encryptPin("041274edcba9876f", X924_IPEK, "FFFF9876543210E00002"));
    }

    @Test
    public void encryptBufferIsDeterministicAndZeroPadsToBlocks() {
        String first = DukptDemoApp.encryptBuffer("4012345678909=2512");
        assertEquals(first, DukptDemoApp.encryptBuffer("4012345678909=2512"));
        // "4012345678909=2512" is 18 bytes; zero padding to three 8-byte blocks gives 24 bytes, or
        // 48 hex digits.
        assertEquals(48, first.length());
        // The hex argument is the same 18 ASCII bytes followed by 6 zero bytes, so the hex entry
        // point must give the same ciphertext.
        assertEquals(first, DukptDemoApp.encryptBufferHexa("343031323334353637383930393d32353132000000000000"));
    }

    @Test
    public void keysMatchX924TestVectors() {
        InitialPinEncryptionKey counter1 = new InitialPinEncryptionKey(X924_IPEK, "FFFF9876543210E00001");
        assertEquals("042666b49184cfa368de9628d0397bc9", Hex.toHexString(counter1.getCurrentKey()));
        // With true, the key differs from the current key only in bytes 7 and 15, each XORed with
        // 0xFF (a3 becomes 5c, c9 becomes 36).
        assertEquals("042666b49184cf5c68de9628d0397b36",
                Hex.toHexString(new GenericTerminalSwipeDataGenerator(counter1, true).getDataEncryptionKey()));
        assertEquals("448d3f076d8304036a55a3d7e0055a78",
                Hex.toHexString(new GenericTerminalSwipeDataGenerator(counter1, false).getDataEncryptionKey()));

        assertEquals("1b9c1845eb993a7a", pinBlock("FFFF9876543210E00001"));
        assertEquals("10a01c8d02c69107", pinBlock("FFFF9876543210E00002"));
        assertEquals("18dc07b94797b466", pinBlock("FFFF9876543210E00003"));
    }

    private static String pinBlock(String ksn) {
        // Each call derives a fresh key for the given KSN and encrypts the fixed ISO-0 block with
        // the true variant.
        return new GenericTerminalSwipeDataGenerator(new InitialPinEncryptionKey(X924_IPEK, ksn), true)
                .encrypt(Hex.decode(X924_PIN_BLOCK));
    }
}
