// Stand-in for the PAX A920 PIN entry device: key store, PIN entry (PINs handed to PaxDevice.enterPin()), TDES and DUKPT.
package com.pax.dal;

import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.entity.EDUKPTPinMode;
import com.pax.dal.entity.EFuncKeyMode;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPinBlockMode;
import com.pax.dal.entity.RSAPinKey;
import com.pax.dal.exceptions.EPedDevException;
import com.pax.dal.exceptions.PedDevException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PaxPed implements IPed {
    private final PaxIcc icc;
    private final Map<String, byte[]> keys = new HashMap<>();
    private final Map<Byte, byte[]> ipeks = new HashMap<>();
    private final Map<Byte, byte[]> ksns = new HashMap<>();
    private IPedInputPinListener listener;
    private boolean cancelled;

    /**
     * The PIN key comes with the terminal, loaded at key injection before it ships (the app writes none):
     * DUKPT group 1 holds the ANSI X9.24-1 test key (BDK 0123456789ABCDEFFEDCBA9876543210) and its KSN.
     */
    PaxPed(PaxIcc icc) {
        this.icc = icc;
        writeTIK((byte) 1, (byte) 0, hexBytes("6AC292FAA1315B4D858AB3A3D7D5933A"), hexBytes("FFFF9876543210E00000"),
                ECheckMode.KCV_NONE, null);
    }

    /**
     * Empty body, so no interval between PIN entries is enforced here, unlike the PED, where this
     * call sets those intervals.
     */
    @Override
    public void setIntervalTime(int t1, int t2) {
    }

    @Override
    public void cancelInput() {
        synchronized (PaxDevice.LOCK) {
            cancelled = true;
            PaxDevice.LOCK.notifyAll();
        }
    }

    @Override
    public void setInputPinListener(IPedInputPinListener listener) {
        this.listener = listener;
    }

    /** Source index 0 writes the value in clear; otherwise it is decrypted under that TMK. */
    @Override
    public void writeKey(EPedKeyType srcType, byte srcIndex, EPedKeyType dstType, byte dstIndex, byte[] value,
                         ECheckMode checkMode, byte[] checkBuf) {
        // checkMode and checkBuf are ignored, so a key whose check value does not match is stored
        // without error, whereas the PED compares the key against checkBuf when checkMode asks for
        // a check.
        keys.put(dstType + ":" + dstIndex, unwrap(srcIndex, value));
    }

    @Override
    public void writeTIK(byte groupIndex, byte srcIndex, byte[] value, byte[] ksn, ECheckMode checkMode, byte[] checkBuf) {
        ipeks.put(groupIndex, unwrap(srcIndex, Arrays.copyOf(value, 16)));
        ksns.put(groupIndex, Arrays.copyOf(ksn, 10));
    }

    @Override
    public byte[] getPinBlock(byte keyIndex, String expPinLen, byte[] pan, EPinBlockMode mode, int timeoutMs) {
        // The mode argument is ignored and the block is always ISO 9564 format 0, while the PED
        // builds the PIN block format that mode selects.
        byte[] tpk = key(EPedKeyType.TPK, keyIndex);
        return tdes(tpk, iso0(readPin(expPinLen, timeoutMs), pan), true);
    }

    @Override
    public DUKPTResult getDUKPTPin(byte groupIndex, String expPinLen, byte[] pan, EDUKPTPinMode mode, int timeoutMs) {
        byte[] ksn = getDUKPTKsn(groupIndex);
        byte[] key = xor(dukptKey(groupIndex), hexBytes("00000000000000FF00000000000000FF"));
        return new DUKPTResult(tdes(key, iso0(readPin(expPinLen, timeoutMs), pan), true), ksn);
    }

    @Override
    public byte[] getDUKPTKsn(byte groupIndex) {
        byte[] ksn = ksns.get(groupIndex);
        if (ksn == null) throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        return ksn.clone();
    }

    /** Next counter value with at most 10 bits set (ANSI X9.24). */
    @Override
    public void incDUKPTKsn(byte groupIndex) {
        byte[] ksn = getDUKPTKsn(groupIndex);
        int counter = counter(ksn);
        do counter++; while (Integer.bitCount(counter) > 10);
        if (counter > 0x1FFFFF) throw new PedDevException(EPedDevException.PED_ERR_DUKPT_NEED_INC_KSN);
        ksn[7] = (byte) ((ksn[7] & 0xE0) | (counter >> 16));
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
        ksns.put(groupIndex, ksn);
    }

    /** Data encryption with the request data key of the current KSN. */
    @Override
    public DUKPTResult calcDUKPTDes(byte groupIndex, byte keyVarType, byte[] iv, byte[] data, EDUKPTDesMode mode) {
        byte[] ksn = getDUKPTKsn(groupIndex);
        byte[] variant = xor(dukptKey(groupIndex), hexBytes("0000000000FF00000000000000FF0000"));
        byte[] key = new byte[16];
        System.arraycopy(tdes(variant, Arrays.copyOf(variant, 8), true), 0, key, 0, 8);
        System.arraycopy(tdes(variant, Arrays.copyOfRange(variant, 8, 16), true), 0, key, 8, 8);
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        // keyVarType is ignored, and every mode other than CBC_ENCRYPTION runs ECB encryption, so
        // the decryption modes encrypt here, unlike the PED, which decrypts for them.
        byte[] out = mode == EDUKPTDesMode.CBC_ENCRYPTION
                ? crypt("DESede/CBC/NoPadding", key, iv == null ? new byte[8] : iv, padded, true)
                : tdes(key, padded, true);
        return new DUKPTResult(out, ksn);
    }

    @Override
    public byte[] calcDes(byte keyIndex, byte[] data, EPedDesMode mode) {
        return tdes(key(EPedKeyType.TDK, keyIndex), Arrays.copyOf(data, (data.length + 7) / 8 * 8), mode == EPedDesMode.ENCRYPT);
    }

    /** Offline plain PIN: VERIFY with the format 2 PIN block; returns the card's status words. */
    @Override
    public byte[] verifyPlainPin(byte slot, String expPinLen, byte mode, int timeoutMs) {
        byte[] block = format2(readPin(expPinLen, timeoutMs));
        return verify(slot, (byte) 0x80, block);
    }

    /** Offline enciphered PIN: 7F | PIN block | ICC random | padding, under the card's RSA key. */
    @Override
    public byte[] verifyCipherPin(byte slot, String expPinLen, RSAPinKey key, byte mode, int timeoutMs) {
        byte[] block = format2(readPin(expPinLen, timeoutMs));
        int n = key.getModulusLen();
        byte[] data = new byte[n];
        new SecureRandom().nextBytes(data);
        data[0] = 0x7F;
        System.arraycopy(block, 0, data, 1, 8);
        System.arraycopy(key.getIccRandom(), 0, data, 9, 8);
        BigInteger modulus = new BigInteger(1, Arrays.copyOf(key.getModulus(), n));
        byte[] enc = new BigInteger(1, data).modPow(new BigInteger(1, key.getExponent()), modulus).toByteArray();
        byte[] fixed = new byte[n];
        int len = Math.min(n, enc.length);
        System.arraycopy(enc, enc.length - len, fixed, n - len, len);
        return verify(slot, (byte) 0x88, fixed);
    }

    /**
     * Empty body, so the keypad layout never changes, unlike the PED, which shuffles the digit
     * keys when random is true.
     */
    @Override
    public void setKeyboardRandom(boolean random) {
    }

    @Override
    public void setFunctionKey(EFuncKeyMode mode) {
    }

    /**
     * Empty body, so nothing is drawn, unlike the PED, which shows or hides its PIN input box.
     */
    @Override
    public void showInputBox(boolean show, String title) {
    }

    /**
     * Empty body, so the layout argument has no effect, unlike the PED, which applies it to its
     * PIN keypad.
     */
    @Override
    public void setKeyBoardLayout(boolean landscape, String layout) {
    }

    private byte[] verify(byte slot, byte p2, byte[] data) {
        byte[] apdu = new byte[5 + data.length];
        apdu[1] = 0x20;
        apdu[3] = p2;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        byte[] resp;
        try {
            resp = icc.isoCommand(slot, apdu);
        } catch (RuntimeException e) {
            throw new PedDevException(EPedDevException.PED_ERR_NO_ICC);
        }
        return Arrays.copyOfRange(resp, resp.length - 2, resp.length);
    }

    /** Waits for a PIN of an allowed length (e.g. "0, 4, 5, 6"); each digit and Enter reach the listener. */
    private String readPin(String expPinLen, int timeoutMs) {
        long end = System.currentTimeMillis() + (timeoutMs > 0 ? timeoutMs : 60000);
        synchronized (PaxDevice.LOCK) {
            cancelled = false;
            while (true) {
                if (cancelled) throw new PedDevException(EPedDevException.PED_ERR_INPUT_CANCEL);
                String pin = PaxDevice.pins.poll();
                if (pin != null && allowed(expPinLen, pin.length())) {
                    for (char c : pin.toCharArray()) key(EKeyCode.valueOf("KEY_" + c));
                    key(EKeyCode.KEY_ENTER);
                    if (pin.isEmpty()) throw new PedDevException(EPedDevException.PED_ERR_NO_PIN_INPUT);
                    return pin;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new PedDevException(EPedDevException.PED_ERR_INPUT_TIMEOUT);
                if (pin == null) PaxDevice.pause(left);
            }
        }
    }

    private void key(EKeyCode code) {
        if (listener != null) listener.onKeyEvent(code);
    }

    private static boolean allowed(String expPinLen, int len) {
        for (String s : expPinLen.split(",")) if (s.trim().equals(String.valueOf(len))) return true;
        return false;
    }

    private byte[] key(EPedKeyType type, byte index) {
        byte[] k = keys.get(type + ":" + index);
        if (k == null) throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        return k;
    }

    private byte[] unwrap(byte tmkIndex, byte[] value) {
        return tmkIndex == 0 ? value.clone() : tdes(key(EPedKeyType.TMK, tmkIndex), value, false);
    }

    /** The current DUKPT key: the IPEK walked down the KSN counter's set bits. */
    private byte[] dukptKey(byte group) {
        byte[] ipek = ipeks.get(group);
        if (ipek == null) throw new PedDevException(EPedDevException.PED_ERR_NO_KEY);
        byte[] ksn = getDUKPTKsn(group);
        int counter = counter(ksn);
        byte[] reg = Arrays.copyOfRange(ksn, 2, 10);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        byte[] key = ipek.clone();
        for (int bit = 1 << 20; bit > 0; bit >>= 1) {
            if ((counter & bit) == 0) continue;
            reg[5] |= (byte) (bit >> 16);
            reg[6] |= (byte) (bit >> 8);
            reg[7] |= (byte) bit;
            key = nonReversible(key, reg);
        }
        return key;
    }

    private static byte[] nonReversible(byte[] key, byte[] data) {
        byte[] out = new byte[16];
        System.arraycopy(half(key, data), 0, out, 8, 8);
        System.arraycopy(half(xor(key, hexBytes("C0C0C0C000000000C0C0C0C000000000")), data), 0, out, 0, 8);
        return out;
    }

    private static byte[] half(byte[] key, byte[] data) {
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] r = xor(crypt("DES/ECB/NoPadding", Arrays.copyOf(key, 8), null, xor(data, right), true), right);
        return r;
    }

    private static int counter(byte[] ksn) {
        return ((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF);
    }

    private static String pinHex(String pin) {
        StringBuilder b = new StringBuilder(String.format("%X", pin.length())).append(pin);
        while (b.length() < 15) b.append('F');
        return b.toString();
    }

    private static byte[] format2(String pin) {
        return hexBytes("2" + pinHex(pin));
    }

    /** ISO 9564 format 0; pan is the 12 rightmost digits without the check digit (or the whole PAN, ASCII). */
    private static byte[] iso0(String pin, byte[] pan) {
        String digits = new String(pan).replaceAll("[^0-9]", "");
        if (digits.length() > 12) digits = digits.substring(digits.length() - 13, digits.length() - 1);
        while (digits.length() < 12) digits = "0" + digits;
        return xor(hexBytes("0" + pinHex(pin)), hexBytes("0000" + digits));
    }

    private static byte[] tdes(byte[] key, byte[] data, boolean encrypt) {
        return crypt("DESede/ECB/NoPadding", key, null, data, encrypt);
    }

    private static byte[] crypt(String transformation, byte[] key, byte[] iv, byte[] data, boolean encrypt) {
        try {
            byte[] k = key;
            if (transformation.startsWith("DESede")) {
                k = new byte[24];
                for (int i = 0; i < 24; i++) k[i] = key[i % key.length];
            }
            Cipher c = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(k, transformation.startsWith("DESede") ? "DESede" : "DES");
            int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv != null) c.init(opmode, spec, new IvParameterSpec(iv));
            else c.init(opmode, spec);
            return c.doFinal(data);
        } catch (Exception e) {
            throw new PedDevException(EPedDevException.PED_ERR_KEY_LEN);
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = a.clone();
        for (int i = 0; i < out.length && i < b.length; i++) out[i] ^= b[i];
        return out;
    }

    private static byte[] hexBytes(String s) {
        return PaxDevice.hex(s);
    }
}
