/*
 * Shared fixtures for the PIN-pad tests. newPinpad clears the kernel and the device, then builds a
 * PPCompAndroid together with a PPCompDevice. loadMasterKey writes MASTER_KEY into the device's
 * internal PED. aidTable builds a TabelaAID entry for AID. EMV_CARD answers the chip commands that
 * the kernel sends, using the same AID and PAN as TRACK2. Its responses are built with tlv, hex
 * and ascii. await runs the Robolectric main looper so that results posted from background threads
 * are delivered, which the tests then check.
 */
package br.com.talrezo.ppcompandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;

import com.pax.dal.PaxDevice;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedType;
import com.pax.neptunelite.api.NeptuneLiteUser;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import ppcompandroid.PPCompKernel;

/**
 * What the PIN-pad tests share: a fresh kernel and device, an EMV chip card, an AID table, a master
 * key, and a wait that runs the main looper while background tasks finish.
 */
final class PinpadTestData {

    /**
     * TRACK1, TRACK2 and EMV_CARD's tag 5A all carry the same PAN, so magnetic and chip reads of
     * the card agree.
     */
    static final String TRACK1 = "B5413330089010004^CLIENTE/TESTE^2512201000000000000000";
    static final String TRACK2 = "5413330089010004=25122010000000000000";
    static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";
    /**
     * Used both by aidTable and by EMV_CARD's SELECT check, so the table entry and the card match
     * by construction.
     */
    static final String AID = "A0000000041010";

    private PinpadTestData() {
    }

    /** A fresh kernel, no card in the readers, and the library built as the app builds it. */
    static PPCompAndroid newPinpad() {
        // Both resets come before construction, so no kernel state or inserted card from an
        // earlier test reaches the new library.
        PPCompKernel.reset();
        PaxDevice.remove();
        Context context = RuntimeEnvironment.getApplication();
        PPCompAndroid ppCompAndroid = new PPCompAndroid(context);
        // The PPCompDevice is built with the library and context and not kept here; callers hold
        // only the returned PPCompAndroid.
        new PPCompDevice(ppCompAndroid, context);
        return ppCompAndroid;
    }

    /** Writes the test master key, in clear, at the given index of the PED. */
    static void loadMasterKey(int index) throws Exception {
        // The source key is TMK index 0, which per this method's doc means the key is given in
        // clear. The index is cast to byte, so values above 127 wrap negative. hex turns the 32
        // hex digits of MASTER_KEY into 16 bytes.
        NeptuneLiteUser.getInstance().getDal(RuntimeEnvironment.getApplication()).getPed(EPedType.INTERNAL)
                .writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TMK, (byte) index, hex(MASTER_KEY), ECheckMode.KCV_NONE, null);
    }

    /** A complete AID table entry for the test card's application, acquirer 1, record 1. */
    static TabelaAID aidTable() {
        TabelaAID t = new TabelaAID();
        t.informaIdentificadorRedeCredenciadora(1);
        // getBytes gives the ASCII text of the hex digits (14 bytes here), not the 7 binary bytes;
        // the other getBytes fields below are passed the same way.
        t.informaApplicationIdentifier(AID.getBytes());
        t.informaTipoAplicacaoCartao(1);
        t.informaEtiquetaDefaultAplicacao("MASTERCARD");
        t.informaTerminalApplicationVer1("0002".getBytes());
        t.informaTerminalApplicationVer2("0002".getBytes());
        t.informaTerminalApplicationVer3("0002".getBytes());
        t.informaTerminalCountryCode(76);
        t.informaTransactionCurrencyCode(986);
        t.informaTransactionCurrencyExponent(2);
        t.informaMerchantIdentifier("MERCHANT01");
        t.informaMerchantCategoryCode(5999);
        t.informaTerminalIdentification("TERM0001");
        t.informaTerminalCapababilities("E0F0C8".getBytes());
        t.informaAdditionalTerminalCapabilities("6000F0A001".getBytes());
        t.informaTerminalType(22);
        t.informaTerminalDefaultActionCode("0000000000".getBytes());
        t.informaTerminalDenialActionCode("0000000000".getBytes());
        t.informaTerminalOnlineActionCode("0000000000".getBytes());
        t.informaTerminalFloorLimit("00000000".getBytes());
        t.informaContactlessTransactionLimit("00010000".getBytes());
        t.informaContactlessFloorLimit("00000000".getBytes());
        t.informaContactlessCvmRequiredLimit("00005000".getBytes());
        t.informaMagStripeApplicationVersionNumber("0001".getBytes());
        t.informaDefaultTransactionCertificateDataObjectList("9F0802".getBytes());
        t.informaDefaultDynamicDataAuthenticationDataObjectList("9F3704".getBytes());
        t.informaTerminalDefaultActionCodeContactless("0000000000".getBytes());
        t.informaTerminalDenialActionCodeContactless("0000000000".getBytes());
        t.informaTerminalOnlineActionCodeContactless("0000000000".getBytes());
        return t;
    }

    /**
     * A chip card with one application (AID): it reads as PAN 5413330089010004, asks for a
     * signature and answers GENERATE AC with the cryptogram type the terminal asks for.
     */
    static final PaxDevice.Card EMV_CARD = new PaxDevice.Card() {
        @Override
        public byte[] atr() {
            return hex("3B6500002063CB6600");
        }

        @Override
        public byte[] transmit(byte[] apdu) {
            // The byte at index 1 is the ISO 7816 instruction byte; masking with 0xFF keeps values
            // such as 0xA4 positive for the comparisons.
            int ins = apdu[1] & 0xFF;
            if (ins == 0xA4) {
                // For SELECT, Lc at index 4 gives the AID length and the AID starts at offset 5. A
                // name other than AID gets status 6A82 and no FCI.
                String aid = hexStr(apdu, 5, apdu[4] & 0xFF);
                if (!aid.equals(AID)) return hex("6A82");
                return hex(tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", ascii("MASTERCARD")))) + "9000");
            }
            // GET PROCESSING OPTIONS: a template 77 with tags 82 and 94 (AIP and AFL), ending in
            // 9000.
            if (ins == 0xA8) return hex(tlv("77", tlv("82", "1980") + tlv("94", "08010100")) + "9000");
            if (ins == 0xB2) {
                // Track 2 equivalent data: the '=' separator becomes the nibble D, and an F pads
                // to whole bytes. The 37 characters become 38 hex digits, so tlv writes the length
                // 0x13 (19 bytes).
                return hex(tlv("70", tlv("57", TRACK2.replace('=', 'D') + "F") + tlv("5A", "5413330089010004")
                        + tlv("5F24", "251231") + tlv("5F20", ascii("CLIENTE/TESTE")) + tlv("5F28", "0076")
                        + tlv("5F34", "01") + tlv("8C", "9F02069F03069F1A0295055F2A029A039C019F3704")
                        + tlv("8D", "8A0295059F3704") + tlv("8E", "00000000000000001E03")) + "9000");
            }
            if (ins == 0xAE) {
                // The top two bits of P1 pick the cryptogram type that is returned in 9F27. For
                // example, P1 0x90 masks to 0x80 and gives "80"; P1 0x00 gives "00".
                String cid = (apdu[2] & 0xC0) == 0x80 ? "80" : (apdu[2] & 0xC0) == 0x40 ? "40" : "00";
                return hex(tlv("77", tlv("9F27", cid) + tlv("9F36", "0001") + tlv("9F26", "1122334455667788")
                        + tlv("9F10", "0110A00003220000")) + "9000");
            }
            // Any other instruction gets a bare success status with no data.
            return hex("9000");
        }
    };

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails after 10 s of wall time. Each pass runs the posted looper tasks, then sleeps 10 ms
        // so background threads can post more.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Reads up to the first zero byte, or the whole array if there is none. For example, {0x4F,
     * 0x4B, 0, 0x58} gives "OK". ISO-8859-1 maps each byte to one char.
     */
    static String output(byte[] out) {
        int n = 0;
        while (n < out.length && out[n] != 0) n++;
        return new String(out, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    static String tlv(String tag, String valueHex) {
        // The length byte is half the hex digit count, so valueHex must have an even length. For
        // example, tlv("9F36", "0001") gives "9F36020001".
        return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
    }

    static String ascii(String s) {
        return PPCompPAXDev.bytesToHex(s.getBytes());
    }

    static byte[] hex(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Pairs of digits are parsed in order; an odd trailing digit is dropped, so hex("ABC") is
        // one byte, 0xAB.
        for (int i = 0; i + 1 < s.length(); i += 2) out.write(Integer.parseInt(s.substring(i, i + 2), 16));
        return out.toByteArray();
    }

    private static String hexStr(byte[] b, int off, int len) {
        byte[] part = new byte[len];
        System.arraycopy(b, off, part, 0, len);
        return PPCompPAXDev.bytesToHex(part);
    }
}
