/*
 * Calls PPCompAndroid's PP_* functions directly, one scenario per test, with PaxDevice holding the
 * card, swipe or PIN that each call will meet. setUp builds the pinpad through
 * PinpadTestData.newPinpad and opens it with a listener. The listener picks menu option 1 and
 * records every message, so tests can check prompts. Answers are fixed-width strings read from the
 * output buffer with output, and the asserts use offsets to pick fields out of them. Key tests
 * compute the expected 3DES results locally with tdes and xor and compare them with the pinpad's.
 * One test goes through PinPadPaxA920Impl instead, which gets past expired tables without an
 * explicit resume.
 */
package br.com.talrezo.ppcompandroid;

import static br.com.talrezo.ppcompandroid.PinpadTestData.EMV_CARD;
import static br.com.talrezo.ppcompandroid.PinpadTestData.TRACK1;
import static br.com.talrezo.ppcompandroid.PinpadTestData.TRACK2;
import static br.com.talrezo.ppcompandroid.PinpadTestData.hex;
import static br.com.talrezo.ppcompandroid.PinpadTestData.output;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.talrezo.ppcompandroid.helper.TableHelper;

import com.pax.dal.PaxDevice;
import com.sylefen.pwhal.common.model.PinPadResult;
import com.sylefen.pwhal.pax.a920.PinPadPaxA920Impl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PP_* calls in the order PinPadPaxA920Impl makes them for the app, each answered by the
 * kernel stand-in with the card the terminal hands to the PAX device.
 */
@RunWith(RobolectricTestRunner.class)
public class PPCompAndroidTest {

    /** Acquirer 01, any application, 10.00, tables timestamp 1234567890, no AID list, no contactless. */
    private static final String GET_CARD_INPUT = "0199000000001000251217103000123456789000" + "0";
    /** Clear PIN/data key, and the same key under the master key (as the host sends it). */
    private static final String CLEAR_KEY = "1111111111111111FEDCBA9876543210";

    private PPCompAndroid pp;
    /**
     * Each text passed to the message callback, in order; checked for the prompts shown during
     * getCard and removeCard.
     */
    private final List<String> messages = new ArrayList<>();

    @Before
    public void setUp() {
        pp = PinpadTestData.newPinpad();
        // Every test starts with this session open, so PP_Open must give 0 here.
        assertEquals(0, pp.PP_Open(new PPCompAndroid.IPPCompListener() {
            public int menu(String title, String[] options, int selected) { return 1; }
            public int pindata(String title, int value) { return 0; }
            public int message(String text, PPCompAndroid.MessageType type) { messages.add(text); return 0; }
            public int ledCallback(byte led) { return 0; }
            public int testCancel() { return 0; }
        }));
    }

    @Test
    public void secondOpenAnswersAlreadyOpenAndCloseEndsTheSession() {
        // The session is already open from setUp, so a second open gives 14.
        assertEquals(14, pp.PP_Open(null));
        assertEquals(0, pp.PP_Close());
        // After PP_Close, GetInfo gives 15 instead of 0.
        assertEquals(15, pp.PP_GetInfo("00", new byte[1024]));
    }

    @Test
    public void getInfoGivesTheFixedWidthIdentity() {
        byte[] out = new byte[1024];
        assertEquals(0, pp.PP_GetInfo("00", out));
        String info = output(out);
        // Exactly 100 characters: vendor 0 to 20, model 20 to 39, and at 64 to 80 a version equal
        // to getVersionName().
        assertEquals(100, info.length());
        assertEquals("PAX", info.substring(0, 20).trim());
        assertEquals("A920", info.substring(20, 39).trim());
        assertEquals(PPCompAndroid.getVersionName(), info.substring(64, 80).trim());
    }

    @Test
    public void getCardAsksForResumeWhenTablesExpiredThenReadsTheSwipe() {
        byte[] out = new byte[1024];
        assertEquals(0, pp.PP_StartGetCard(GET_CARD_INPUT));
        // No tables were loaded, so PP_GetCard gives 20 and the read waits for PP_ResumeGetCard.
        assertEquals(20, pp.PP_GetCard(out));
        assertEquals(0, pp.PP_ResumeGetCard());
        // These tracks carry % ; ? markers, unlike the other tests, yet the output must hold
        // TRACK2 without them.
        PaxDevice.swipe("%" + TRACK1 + "?", ";" + TRACK2 + "?", "");

        assertEquals(0, pp.PP_GetCard(out));
        String card = output(out);
        assertEquals("00", card.substring(0, 2));
        // Track 2 length in two digits at 87 with the track from 89; PAN length at 233 with the
        // PAN from 235.
        assertEquals(TRACK2, card.substring(89, 89 + Integer.parseInt(card.substring(87, 89))));
        assertEquals("5413330089010004", card.substring(235, 235 + Integer.parseInt(card.substring(233, 235))));
        assertEquals("CLIENTE/TESTE", card.substring(275, 301).trim());
        assertEquals("251231", card.substring(301, 307));
        // Cardholder name 275 to 301, expiry 301 to 307, and 339 characters in all.
        assertEquals(339, card.length());
        assertTrue(messages.contains("INSIRA OU PASSE\nO CARTAO"));
    }

    @Test
    public void theAppPinpadResumesAfterTablesExpiredAndReadsTheSwipe() {
        PinPadPaxA920Impl app = new PinPadPaxA920Impl(RuntimeEnvironment.getApplication());
        // setUp already opened the session, so the wrapper's open gets 14 and the test carries on.
        assertEquals(14, app.open());
        assertEquals(0, app.startGetCard(GET_CARD_INPUT));
        PaxDevice.swipe(TRACK1, TRACK2, "");
        PinPadResult result = app.getCard();
        // The wrapper's getCard gives 0 straight away, where the direct calls above first saw 20
        // and needed PP_ResumeGetCard.
        assertEquals(0, result.getResultCode());
        assertEquals("5413330089010004", result.getOutput().substring(235, 251));
    }

    @Test
    public void abortEndsTheWaitForACard() throws Exception {
        assertEquals(0, pp.PP_StartGetCard(GET_CARD_INPUT));
        assertEquals(20, pp.PP_GetCard(new byte[1024]));
        pp.PP_ResumeGetCard();
        // PP_GetCard blocks while it waits for a card, so another thread aborts after 200 ms; 13
        // is what the blocked call then returns.
        Thread aborter = new Thread(() -> {
            sleep(200);
            pp.PP_Abort();
        });
        aborter.start();
        assertEquals(13, pp.PP_GetCard(new byte[1024]));
        aborter.join();
    }

    @Test
    public void loadedTablesSetTheTimestampAndGetCardReadsAtOnce() {
        // 01 then 1234567890, the same timestamp as in GET_CARD_INPUT, so GetCard below reads at
        // once.
        assertEquals(0, pp.PP_TableLoadInit("011234567890"));
        assertEquals(0, pp.PP_TableLoadRec(new TableHelper().montaTabelaAid(PinpadTestData.aidTable(), 1)));
        assertEquals(0, pp.PP_TableLoadEnd());
        byte[] out = new byte[1024];
        // PP_GetTimestamp returns an Integer, hence intValue.
        assertEquals(0, pp.PP_GetTimestamp("01", out).intValue());
        assertEquals("1234567890", output(out));

        // The swipe is queued before the start, so PP_GetCard finds it and gives 0, not 20.
        PaxDevice.swipe(TRACK1, TRACK2, "");
        assertEquals(0, pp.PP_StartGetCard(GET_CARD_INPUT));
        assertEquals(0, pp.PP_GetCard(out));
    }

    @Test
    public void tableRecordCutShortIsRefused() {
        assertEquals(0, pp.PP_TableLoadInit("011234567890"));
        // A record cut short gives 21, and ending the load afterwards gives 10 instead of 0.
        assertEquals(21, pp.PP_TableLoadRec("01331" + "1"));
        assertEquals(10, pp.PP_TableLoadEnd());
    }

    @Test
    public void chipCardGoesOnlineInGoOnChipAndIsApprovedInFinishChip() {
        loadTables();
        PaxDevice.insert(EMV_CARD);
        byte[] out = new byte[1024];
        assertEquals(0, pp.PP_StartGetCard(GET_CARD_INPUT));
        assertEquals(0, pp.PP_GetCard(out));
        String card = output(out);
        // 03 at the start, where a swipe gives 00; the label field at 256 to 272 holds MASTERCARD.
        assertEquals("03", card.substring(0, 2));
        assertEquals("5413330089010004", card.substring(235, 251));
        assertEquals("MASTERCARD", card.substring(256, 272).trim());

        // Amount, no cashback, forced online, MK/WK DES key 01, no risk data, tags 9F26 and 9F27.
        String goc = "000000001000" + "000000000000" + "0" + "1" + "1" + "0" + "01" + "00000000000000000000000000000000"
                + "0" + "00000000000000000000" + "000";
        // 004 counts the 4 bytes of the two tags 9F26 and 9F27 that follow.
        assertEquals(0, pp.PP_StartGoOnChip(goc + "004" + "9F269F27" + "000"));
        assertEquals(0, pp.PP_GoOnChip(out));
        String decision = output(out);
        // The decision starts with 2 and 1.
        assertEquals('2', decision.charAt(0));
        assertEquals('1', decision.charAt(1));
        // 015 counts the tag data bytes: 9F26 with 8 bytes is 2 + 1 + 8 = 11, and 9F27 with 1 byte
        // is 4, so 15 in all, 30 hex characters from 45 to 75.
        assertEquals("015", decision.substring(42, 45));
        assertEquals("9F26081122334455667788" + "9F270180", decision.substring(45, 75));

        // Asking for 9F27 again gives 0, then 004 and 9F270140, then 00; 9F27 now holds 40 where
        // GoOnChip gave 80.
        assertEquals(0, pp.PP_FinishChip("0000" + "000" + "000", "002" + "9F27", out));
        assertEquals("0" + "004" + "9F270140" + "00", output(out));
    }

    @Test
    public void getPinGivesTheBlockUnderTheWorkingKey() throws Exception {
        // Master key 1 is loaded; encryptedKey sends CLEAR_KEY encrypted under it, so the pinpad
        // can recover the working key.
        PinpadTestData.loadMasterKey(1);
        PaxDevice.enterPin("1234");
        // 1, key index 01, the encrypted key, 16 for the PAN length, the PAN padded to 19, then 1,
        // 04 and 12, and a 32-wide prompt.
        String input = "1" + "01" + encryptedKey() + "16" + String.format("%-19s", "5413330089010004") + "1" + "04" + "12"
                + String.format("%-32s", "SENHA:");
        assertEquals(0, pp.PP_StartGetPIN(input));
        byte[] out = new byte[1024];
        assertEquals(0, pp.PP_GetPIN(out));
        String pin = output(out);
        // 36 characters; only the first 16 hex, the PIN block, are decrypted and checked.
        assertEquals(36, pin.length());
        // ISO 9564 format 0: 04 1234 FFFF... XOR 0000 and the 12 PAN digits before the check digit.
        assertEquals("041234FFFFFFFFFF", xor(tdes(Cipher.DECRYPT_MODE, hex(CLEAR_KEY), hex(pin.substring(0, 16))),
                hex("0000333008901000")));
    }

    @Test
    public void getPinWithoutAKeyAnswersPinKeyMissing() {
        // The same input as above, but with key index 09, where no master key was loaded; the
        // start still gives 0, and 42 comes from PP_GetPIN.
        String input = "1" + "09" + encryptedKey() + "16" + String.format("%-19s", "5413330089010004") + "1" + "04" + "12"
                + String.format("%-32s", "SENHA:");
        assertEquals(0, pp.PP_StartGetPIN(input));
        assertEquals(42, pp.PP_GetPIN(new byte[1024]));
    }

    @Test
    public void encryptBufferEncryptsUnderTheWorkingKey() throws Exception {
        PinpadTestData.loadMasterKey(1);
        byte[] out = new byte[1024];
        // 1, key index 01, the encrypted key, then 8 data bytes; the hex output must equal local
        // 3DES-ECB of those bytes under CLEAR_KEY.
        assertEquals(0, pp.PP_EncryptBuffer("1" + "01" + encryptedKey() + "0011223344556677", out));
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, hex(CLEAR_KEY), hex("0011223344556677")), hex(output(out)));
    }

    @Test
    public void tikKeyBlockIsWritten() {
        // 13 + 10 + 151 + 10 = 184 chars, all zero except index 3, set to 2, and index 12, set to
        // 10.
        char[] keyBlock = new char[13 + 10 + 151 + 10];
        keyBlock[3] = 2;
        keyBlock[12] = 10;
        assertEquals(0, PPCompPAXDev.getInstance().jOsPedWriteTIK(keyBlock));
    }

    @Test
    public void removeCardWaitsUntilTheCardIsOut() throws Exception {
        PaxDevice.insert();
        // The remove text goes through the message callback, and PP_RemoveCard waits; a thread
        // removes the card after 200 ms so the wait ends with 0.
        assertEquals(0, pp.PP_StartRemoveCard("RETIRE O CARTAO"));
        Thread remover = new Thread(() -> {
            sleep(200);
            PaxDevice.remove();
        });
        remover.start();
        assertEquals(0, pp.PP_RemoveCard(new byte[1024]));
        assertTrue(messages.contains("RETIRE O CARTAO"));
        remover.join();
    }

    @Test
    public void chipDirectPowersTheCardOnAndExchangesAnApdu() {
        PaxDevice.insert(EMV_CARD);
        byte[] out = new byte[1024];
        // 009 counts the 9 bytes that follow, 18 hex characters.
        assertEquals(0, pp.PP_StartChipDirect("01000"));
        assertEquals(0, pp.PP_ChipDirect(out));
        assertEquals("009" + "3B6500002063CB6600", output(out));

        // 013 counts the 13 bytes of the command that follows, 26 hex characters; the card's reply
        // ends with 9000.
        assertEquals(0, pp.PP_StartChipDirect("02" + "013" + "00A4040007A000000004101000"));
        assertEquals(0, pp.PP_ChipDirect(out));
        assertTrue(output(out).endsWith("9000"));
    }

    @Test
    public void checkEventIsPolledUntilTheSwipe() {
        byte[] out = new byte[1024];
        // Before any swipe, a poll gives 1; the loop below polls until it changes.
        assertEquals(0, pp.PP_StartCheckEvent("0100"));
        assertEquals(1, pp.PP_CheckEvent(out));
        PaxDevice.swipe(TRACK1, TRACK2, "");
        int st;
        do {
            st = pp.PP_CheckEvent(out);
        } while (st == 1);
        assertEquals(0, st);
        String event = output(out);
        // The event starts with 1; track 2 length sits at 79 with the track from 81.
        assertEquals('1', event.charAt(0));
        assertEquals(TRACK2, event.substring(81, 81 + Integer.parseInt(event.substring(79, 81))));
    }

    /**
     * The same load as in loadedTablesSetTheTimestampAndGetCardReadsAtOnce, without checks, so
     * GetCard sees current tables.
     */
    private void loadTables() {
        pp.PP_TableLoadInit("011234567890");
        pp.PP_TableLoadRec(new TableHelper().montaTabelaAid(PinpadTestData.aidTable(), 1));
        pp.PP_TableLoadEnd();
    }

    /**
     * CLEAR_KEY encrypted under MASTER_KEY, as hex; checked exceptions become an AssertionError so
     * callers can build the input inline.
     */
    private static String encryptedKey() {
        try {
            return PPCompPAXDev.bytesToHex(tdes(Cipher.ENCRYPT_MODE, hex(PinpadTestData.MASTER_KEY), hex(CLEAR_KEY)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
        // DESede needs 24 bytes; i % 16 repeats the first 8 of the 16-byte key as the last 8,
        // giving k1 k2 k1.
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) k[i] = key[i % 16];
        // ECB without padding, so data must be a multiple of 8 bytes; 0011223344556677 is exactly
        // 8.
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    private static String xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        // Walks a's length only, so b must be at least as long.
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return PPCompPAXDev.bytesToHex(r);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the thread's owner can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
