// Stand-in for the native library PPCompAndroid: the kernel's upcalls into PPCompPAXDev (readers, PED, display), as the native code makes them.
package ppcompandroid;

import br.com.talrezo.ppcompandroid.PPCompPAXDev;

import com.pax.jemv.device.model.ApduRespL2;
import com.pax.jemv.device.model.ApduSendL2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The device as the kernel reaches it: every call goes to the PPCompPAXDev method the native
 * library calls by name.
 */
final class PPCompDevAccess {

    /** The time the PED takes to open its PIN entry. */
    private static final long PED_OPEN_MS = 200;

    private final PPCompPAXDev dev;
    private boolean magOpened;

    PPCompDevAccess(PPCompPAXDev dev) {
        this.dev = dev;
    }

    void magOpen() {
        magOpened = dev.magOpen() == 0;
    }

    boolean magSwiped() {
        return magOpened && dev.magSwiped() == 1;
    }

    /** Tracks 1, 2 and 3 of the swipe just detected, or null when none was read. */
    String[] magRead() {
        byte[] t1 = new byte[128], t2 = new byte[128], t3 = new byte[128];
        int[] info = new int[4];
        if (dev.magRead(t1, t2, t3, info) != 0) return null;
        return new String[]{new String(t1, 0, info[1], StandardCharsets.ISO_8859_1),
                new String(t2, 0, info[2], StandardCharsets.ISO_8859_1), new String(t3, 0, info[3], StandardCharsets.ISO_8859_1)};
    }

    void iccOpen() {
        dev.iccOpen();
    }

    boolean iccDetect() {
        return dev.iccDetect((byte) 0) == 0;
    }

    /** Powers the chip card on; its ATR, or null when it does not answer. */
    byte[] iccInit() {
        byte[] atr = new byte[64];
        if (dev.iccInit((byte) 0, atr) != 0) return null;
        return Arrays.copyOfRange(atr, 1, 1 + (atr[0] & 0xFF));
    }

    void iccClose() {
        dev.iccClose((byte) 0);
    }

    void piccOpen() {
        dev.piccOpen();
    }

    void piccClose() {
        dev.piccClose();
    }

    boolean piccDetect() {
        return dev.detect(new byte[1], new byte[16], new byte[256]) == 0;
    }

    /** Chip slot (0) or contactless reader (its field open again after GetCard) for the APDUs that follow. */
    void setInterface(boolean contactless) {
        if (contactless) dev.piccOpen();
        dev.setIccSlot((byte) 0);
        dev.iccSetTxnIF(contactless ? 2 : 0);
    }

    /** Sends one command APDU; the answer with its status word, or null when the card did not answer. */
    byte[] apdu(byte[] command) {
        ApduSendL2 send = new ApduSendL2();
        send.command = Arrays.copyOf(command, 4);
        if (command.length > 5) {
            send.lc = (short) (command[4] & 0xFF);
            send.dataIn = Arrays.copyOfRange(command, 5, 5 + send.lc);
            send.le = command.length > 5 + send.lc ? 256 : 0;
        } else if (command.length == 5) {
            send.le = command[4] == 0 ? 256 : command[4] & 0xFF;
        }
        ApduRespL2 resp = new ApduRespL2();
        if (dev.iccCommand(send, resp) != 0) return null;
        byte[] out = Arrays.copyOf(resp.dataOut == null ? new byte[0] : resp.dataOut, resp.lenOut + 2);
        out[resp.lenOut] = resp.swa;
        out[resp.lenOut + 1] = resp.swb;
        return out;
    }

    /**
     * Online PIN under the method's key: {error code or null, PIN block hex, KSN hex}. The prompt
     * goes to the listener first, as the PED's PIN screen opens; the PED takes a moment to open it,
     * so the app's card shown before (PROCESANDO) is up when the listener shows its PIN screen.
     */
    String[] getPin(String message, String pan, int method, int keyIdx, String workingKey) {
        if ((method == 0 || method == 1) && workingKey.isEmpty()) return new String[]{String.valueOf(PPCompKernel.PP_INVPARM)};
        try {
            Thread.sleep(PED_OPEN_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        dev.jiGetPINCallback(message.getBytes(StandardCharsets.ISO_8859_1), 0);
        byte[] pinBlock = new byte[8];
        byte[] ksn = new byte[10];
        byte std = (byte) (method < 2 ? method + 1 : method + 2);
        int r = dev.iGetPIN(message.getBytes(StandardCharsets.ISO_8859_1), pan.getBytes(StandardCharsets.ISO_8859_1), 0, std,
                (byte) keyIdx, workingKey.isEmpty() ? new byte[0] : PPCompKernel.hex(workingKey), pinBlock, ksn, false);
        if (r != 0) return new String[]{String.valueOf(pinError(r))};
        return new String[]{null, PPCompKernel.hexStr(pinBlock), method < 2 ? "00000000000000000000" : PPCompKernel.hexStr(ksn)};
    }

    private static int pinError(int r) {
        switch (r) {
            case -201: case -402: case -204: case -409: return PPCompKernel.PP_CANCEL;
            case -206: case -400: return PPCompKernel.PP_TIMEOUT;
            case -3801: case -3832: return PPCompKernel.PP_ERRPIN;
            case -202: case -203: return PPCompKernel.PP_NOCARD;
            case -8: return PPCompKernel.PP_INVPARM;
            default: return PPCompKernel.PP_INTERR;
        }
    }

    int verifyPlainPin(byte[] sw) {
        return dev.pedVerifyPlainPin(sw, (byte) 3);
    }

    void cancelPin() {
        dev.iCancelPIN();
    }

    /** Writes a working key of the given type (0x03 PIN, 0x05 data) under the master key of the same index. */
    int writeWorkingKey(byte index, byte[] key, byte type) {
        byte[] block = new byte[13 + key.length];
        block[2] = index;
        block[3] = index;
        block[11] = type;
        block[12] = (byte) key.length;
        System.arraycopy(key, 0, block, 13, key.length);
        return dev.jOsPedWriteKey(block);
    }

    int des(byte index, byte[] in, byte[] out) {
        return dev.jOsPedDes(index, in, out);
    }

    int dukptDes(byte group, byte algo, byte[] in, byte[] out, byte[] ksn, boolean cbc) {
        return dev.jOsPedDUKTDes(group, algo, in, out, ksn, cbc);
    }

    int ksn(byte group, byte[] ksn) {
        return dev.OsPedGetKsnDukpt(group, ksn);
    }

    void readSN(byte[] sn) {
        try {
            dev.readSN(sn);
        } catch (RuntimeException e) {
            // No terminal information yet: the serial stays blank.
        }
    }

    void display(String text) {
        dev.jiDisplay(text.getBytes(StandardCharsets.ISO_8859_1), 0);
    }
}
