package com.pelnevo;

import com.pelnevo.dukpt.ipek.InitialPinEncryptionKey;
import com.pelnevo.genericterminal.GenericTerminalSwipeDataGenerator;

import org.bouncycastle.util.encoders.Hex;

/**
 * Static helpers that encrypt or decrypt hex strings under an IPEK and KSN. Null arguments fall
 * back to the IPEK and KSN constants below.
 */
public class DukptDemoApp {

    /**
     * By default if ipek or ksn are null any function using them will use these values
     */
    public static final String IPEK = "E46C333F6ECDCD8687A3623FD50ECE9D";
    public static final String KSN = "FFFF1111110000000000";

    /**
     * Get and parse initial pin encryption key
     * @param ipek
     * @param ksn
     * @return InitialPinEncryptionKey
     */
    private static InitialPinEncryptionKey getInitPin(
            String ipek,
            String ksn
    ) {
        //For convenience set default values to the sample values if they are null
        if (ipek == null) ipek = IPEK;
        if (ksn == null) ksn = KSN;
        // Both arguments are non-null here because of the defaults above.
        final InitialPinEncryptionKey ipek2 = new InitialPinEncryptionKey(ipek, ksn);

        return ipek2;
    }

    /**
     * Decrypt based on a pin encryption key
     * @param pin
     * @param ipek2
     */
    private static String decryptPin(
            String pin,
            InitialPinEncryptionKey ipek2
    ) {
        // The PIN paths pass true as the second argument; encryptBufferHexa passes false.
        final GenericTerminalSwipeDataGenerator terminalSwipeDataGenerator2 = new GenericTerminalSwipeDataGenerator(ipek2, true);
        // Its result is not kept, but every path here calls it before encrypt or decrypt.
        terminalSwipeDataGenerator2.getDataEncryptionKey();
        // pin must be hex text, for example "0412". Hex.decode throws on odd length or non-hex
        // characters.
        final byte[] bytes = Hex.decode(pin);;
        final String decrypt = terminalSwipeDataGenerator2.decrypt(bytes);

        return decrypt;
    }

    /**
     * Encrypt based on a pin encryption key
     * @param pin
     * @param ipek2
     */
    private static String encryptPin(
            String pin,
            InitialPinEncryptionKey ipek2
    ) {
        final GenericTerminalSwipeDataGenerator terminalSwipeDataGenerator2 = new GenericTerminalSwipeDataGenerator(ipek2, true);
        terminalSwipeDataGenerator2.getDataEncryptionKey();
        final byte[] bytes = Hex.decode(pin);;
        final String encrypted = terminalSwipeDataGenerator2.encrypt(bytes);
        System.out.println("Encypted data " + encrypted);

        return encrypted;
    }

    /**
     * Decrypt based on "ipek" and "ksn". Leave null to get defaults
     * @param pin
     * @param ipek
     * @param ksn
     */
    public static String decryptPin(
            String pin,
            String ipek,
            String ksn
            ) {
        final InitialPinEncryptionKey ipek2     = getInitPin(ipek, ksn);
        final String                  decrypted = decryptPin(pin, ipek2);

        return decrypted;
    }

    /**
     * Encrypt based on "ipek" and "ksn". Leave null to get defaults
     * @param pin
     * @param ipek
     * @param ksn
     * @return
     */
    public static String encryptPin(
            String pin,
            String ipek,
            String ksn
    ) {
        final InitialPinEncryptionKey ipek2     = getInitPin(ipek, ksn);
        final String                  encrypted = encryptPin(pin, ipek2);

        return encrypted;
    }

    /**
     * This just uses the default ipek and ksn
     * @param pin
     */
    public static String encryptPin(
            String pin
    ) {
        // Same as encryptPin(pin, null, null).
        final InitialPinEncryptionKey ipek2     = getInitPin(null, null);
        final String                  encrypted = encryptPin(pin, ipek2);

        return encrypted;
    }



    public static String encryptBuffer(
            String buffer) {
        // getBytes() uses the platform default charset, so the same text can give different bytes.
        // For example, "AB" becomes "4142" before encryption.
        return encryptBufferHexa(Hex.toHexString(buffer.getBytes()));

    }

    public static String encryptBufferHexa(
            String buffer
    ) {
        // Always uses the IPEK and KSN constants. Unlike encryptPin, there is no way to pass other
        // values.
        final InitialPinEncryptionKey ipek2 = new InitialPinEncryptionKey(IPEK, KSN);
        final GenericTerminalSwipeDataGenerator terminalSwipeDataGenerator2 = new GenericTerminalSwipeDataGenerator(ipek2, false);
        terminalSwipeDataGenerator2.getDataEncryptionKey();
        final byte[] bytes = Hex.decode(buffer);;
        final String encrypted = terminalSwipeDataGenerator2.encrypt(bytes);
        System.out.println("Encypted data " + encrypted);

        return encrypted;
    }

}
