/*
 * Connects a card-payment core to the terminal's device abstraction layer (IDAL). It covers PIN
 * pad key loading, PIN capture with master/session and DUKPT keys, contact and contactless card
 * access, magnetic stripe reading, and the IDevice callbacks an EMV kernel calls. The single
 * shared instance comes from getInstance and needs setContext before anything else, because that
 * call obtains the DAL, system and PED handles and the PIN timeout that the other methods use.
 * While the PED waits for a PIN, isPedActive is set; onKeyEvent counts keystrokes into count and
 * reports them through the listener, and PINFinished is sent when entry ends. Results come back as
 * integer codes, with PED exceptions mapped by ErrorConverter, and data is written into arrays
 * supplied by the caller.
 */
package br.com.talrezo.ppcompandroid;

import android.content.Context;
import android.util.Log;
import android.view.View;

import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.bibliotecapinpad.definicoes.IdentificacaoTeclaPIN;

import com.pax.dal.IDAL;
import com.pax.dal.IDeviceInfo;
import com.pax.dal.IIcc;
import com.pax.dal.IMag;
import com.pax.dal.IPed;
import com.pax.dal.IPicc;
import com.pax.dal.ISys;
import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.entity.EDUKPTPinMode;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EFuncKeyMode;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedType;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.EPinBlockMode;
import com.pax.dal.entity.ETermInfoKey;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.RSAPinKey;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.EPedDevException;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PedDevException;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.jemv.device.IDevice;
import com.pax.jemv.device.model.ApduRespL2;
import com.pax.jemv.device.model.ApduSendL2;
import com.pax.jemv.device.model.RsaPinKeyL2;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPCompPAXDev implements IPed.IPedInputPinListener, IDevice{

    /**
     * Tag used for the debug log lines written by this class.
     */
    private static final String LOG_TAG_PPCOMPPAXDEV = "Java-PPCompPAXDev";
    private Context context;
    private IMag iMag;
    /**
     * Set by magSwiped only when a swipe produced track data; magRead refuses to copy anything
     * while it is false.
     */
    private boolean fHasData = false;
    /**
     * Tracks from the last successful swipe, kept until the next read replaces them.
     */
    private TrackData stTrackData;
    private IIcc iIcc;
    /**
     * Chooses the reader that iccCommand sends APDUs to; iccSetTxnIF sets it from the transaction
     * interface number.
     */
    private boolean fICC;	// true:ICC, false: PICC
    private byte gbSlot;
    private IPicc iPicc;
    private IDAL idal = null;
    private ISys isys = null;

    /**
     * Upper-case hex digits, indexed by a nibble value in bytesToHex.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    private IPed ped;
    /**
     * Last DUKPT PIN result; iGetPIN copies its PIN block and KSN out to the caller.
     */
    private DUKPTResult pinDUKPTResult;
    private String pinMessage = "";
    /**
     * PIN entry timeout in milliseconds, passed to every PED PIN call; it is loaded from resources
     * in setContext and can be changed with setPinTOmilisec.
     */
    private int pinTOmilisec;
    /**
     * True only while a PED PIN or DUKPT call is blocking; iCancelPIN and VerifyCard cancel input
     * only when it is set, and informaTecladoPINVirtual refuses to change the layout while it is
     * set.
     */
    private boolean isPedActive = false;
    /**
     * Number of PIN digits entered so far, reported to the listener so the UI can show one mask
     * symbol per digit.
     */
    private int count;
    /**
     * Receives display messages, PIN progress, menu requests, cancel polling and LED changes; each
     * caller checks it for null, so it may be left unset.
     */
    PPCompAndroid.IPPCompListener ippCompListener;        // Objeto para passar os dados para baixo nivel

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static PPCompPAXDev instance = null;

    /**
     * Set once an on-screen keypad layout is installed; after that, setKeyboardRandom calls are
     * skipped so the installed layout is not reshuffled.
     */
    private boolean externalLayoutSet = false;

    private PPCompPAXDev(){
        pinMessage = "";
    }

    public void setLed(int led) {
        // Only the low four bits of led select an entry, so any int indexes the table; for example
        // led 0x13 uses entry 3.
        Byte[] leds = new Byte[]{
                0, 0x8, 0x4, 0xC, 0x0, 0x8, 0x4, 0xC, 0x2, 0xA, 0x6, 0xE, 0x2, 0xA, 0x6, 0xE
        };

        // A resource flag turns LED control off entirely, and the call then does nothing.
        if (!this.context.getResources().getBoolean(R.bool.use_leds_ondevice)) return;

        Byte byteToSend = leds[led & 0xF];
        try {
            Log.d("PPCompPAXDev", String.format("Led: [%02x]", byteToSend));
            // The contactless reader owns the LEDs, so its handle is fetched again here and stored
            // in iPicc.
            iPicc = idal.getPicc(EPiccType.INTERNAL);
            if (iPicc != null) {
                iPicc.setLed(byteToSend.byteValue());
            }
        } catch (PiccDevException e) {
            e.printStackTrace();
        }
    }
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first; for example {0x0A, 0xFF} gives
        // "0AFF".
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Maps a PED exception to a negative return code. For cancel, no PIN/bypass, timeout, no card
     * and card not initialised, offline picks one set of codes and online another. For example, a
     * timeout gives -206 offline and -400 online. Missing keys (-3801) and KSN-increment-needed
     * (-3832) ignore the flag, and any other code gives -207 or -406.
     */
    private int ErrorConverter(PedDevException ex, Boolean offline) {
        int errcode = ex.getErrCode();
        int rettodevice;
        if (errcode == EPedDevException.PED_ERR_INPUT_CANCEL.getErrCodeFromBasement()) {
            rettodevice = offline ? -201 : -402;
        } else if ((errcode == EPedDevException.PED_ERR_PIN_BYPASS_BYFUNKEY.getErrCodeFromBasement()) ||
                (errcode == EPedDevException.PED_ERR_NO_PIN_INPUT.getErrCodeFromBasement()) || (errcode == 0x61)) {
            rettodevice = offline ? -204 : -409;
        } else if (errcode == EPedDevException.PED_ERR_INPUT_TIMEOUT.getErrCodeFromBasement()) {
            rettodevice = offline ? -206 : -400;
        } else if (errcode == EPedDevException.PED_ERR_NO_KEY.getErrCodeFromBasement()) {
            rettodevice = -3801;
        } else if (errcode == EPedDevException.PED_ERR_DUKPT_NEED_INC_KSN.getErrCodeFromBasement()) {
            rettodevice = -3832;
        } else if (errcode == EPedDevException.PED_ERR_NO_ICC.getErrCodeFromBasement()) {
            rettodevice = offline ? -202 : -402;
        } else if (errcode == EPedDevException.PED_ERR_ICC_NO_INIT.getErrCodeFromBasement()) {
            rettodevice = offline ? -203 : -402;
        } else {
            rettodevice = offline ? -207 : -406;
        }
        return rettodevice;
    }

    public void setPPCompListener(PPCompAndroid.IPPCompListener listener) {
        this.ippCompListener = listener;
    }

    /**
     * Called by the PED on every keystroke during PIN entry. It keeps count in step with the
     * digits entered and pushes the new count to the listener with an empty text.
     */
    @Override
    public void onKeyEvent(final EKeyCode eKeyCode) {
        Log.d(LOG_TAG_PPCOMPPAXDEV, "onKeyEvent");

        // Enter and Cancel end entry rather than change the digit count, so they are not counted.
        if (eKeyCode == EKeyCode.KEY_ENTER || eKeyCode == EKeyCode.KEY_CANCEL) {
            return;
        }

        // Clear either empties the count or removes one digit, matching the function-key mode
        // (CLEAR_ALL or CLEAR_LAST) set from the same resource flag. With CLEAR_LAST, three digits
        // then Clear leaves 2, and the count never drops below zero.
        if (eKeyCode == EKeyCode.KEY_CLEAR) {
            if (context.getResources().getBoolean(R.bool.clean_all_pin_data)) {
                this.count = 0;
            } else {
                this.count--;
                if (this.count < 0) this.count = 0;
            }
        } else {
            this.count++;
        }
        if (this.ippCompListener != null) {
            Log.d(LOG_TAG_PPCOMPPAXDEV, "onKeyEvent (ippCompListener != null) - ippCompListener.pindata");
            this.ippCompListener.pindata("", this.count);
        }
    }

    /**
     * Must run before any other call: it stores the context used for resources and obtains the
     * DAL, system and internal PED handles. Any failure is only printed, so the fields it sets
     * stay null and later calls will fail on them.
     */
    public void setContext(Context context){
        this.context = context;
        //Instanciar algumas interfaces do dispositivo
        try {
            idal = NeptuneLiteUser.getInstance().getDal(this.context);
            isys = idal.getSys();
            ped = idal.getPed(EPedType.INTERNAL);
            // Applies the PED's interval timing once, at setup.
            ped.setIntervalTime(1, 1);
            pinTOmilisec = context.getResources().getInteger(R.integer.ped_serial_timeout_ms);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static PPCompPAXDev getInstance(){
        if (instance == null){
            instance = new PPCompPAXDev();
        }
        return instance;
    }

    /**
     * Absolute path of the app's private files directory, taken from the stored context.
     */
    public String getPathDir(){
        File f = context.getFilesDir();
        String dir = f.getAbsolutePath();
        return dir;
    }

    public void WriteKey(byte bKeyIndex)
    {
        byte[] TMK1 = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] TPK1 = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        byte[] TDK1 = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    }

    /**
     * Interrupts a PIN entry that is blocking in another thread. It fetches the PED again, cancels
     * only when isPedActive is set, and returns 0 whether or not anything was cancelled or an
     * exception was raised.
     */
    public int iCancelPIN() {
        ped = idal.getPed(EPedType.INTERNAL);
        if (ped == null) return 0;
        try {
            if (isPedActive) {
                ped.cancelInput();
                isPedActive = false;
            }
        } catch (PedDevException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Captures an encrypted PIN block for online verification. bStd selects the key scheme,
     * fByPass allows empty entry, and the PIN block is written to vbPinBlk (8 bytes), plus the KSN
     * to vbKsn (10 bytes) for DUKPT. It returns 0 on success and an online ErrorConverter code
     * otherwise.
     */
    public int iGetPIN( byte msg[], byte vbPAN[], int iToutSec, byte bStd, byte bKeyIdx, byte vbEncWK[], byte vbPinBlk[], byte vbKsn[], final boolean fByPass) {
        String StrExpPin;

        int iRet;
        PedDevException lex = null;

        StrExpPin = new String();
        // The expected-length list tells the PED which PIN lengths it accepts: 4 to 12 digits,
        // with 0 added in front when bypass is allowed, giving "0, 4, 5, ..., 12".
        if (fByPass) {
            StrExpPin += "0, ";
        }
        StrExpPin += "4, 5, 6, 7, 8, 9, 10, 11, 12";
        try {
            // Registering this object as listener routes keystrokes to onKeyEvent so the digit
            // count reaches the UI.
            ped.setInputPinListener(this);
            switch (bStd) {
                case 0x01:
                case 0x02:
                    byte[] panBytes = {0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11};
                    byte[] fill1Bytes = {0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11};
                    // Master/session: the encrypted working key is first loaded under the master
                    // key at bKeyIdx into the PIN key slot at the same index, then used for an ISO
                    // 9564 format 0 block built with the PAN.
                    ped.writeKey(EPedKeyType.TMK, bKeyIdx, EPedKeyType.TPK, bKeyIdx, vbEncWK, ECheckMode.KCV_NONE, null);
                    isPedActive = true;
                    byte[] bResult = ped.getPinBlock(bKeyIdx, StrExpPin, vbPAN, EPinBlockMode.ISO9564_0, pinTOmilisec);
                    if (this.ippCompListener != null) {
                        this.ippCompListener.message("", PPCompAndroid.MessageType.PINFinished);
                    }
                    isPedActive = false;
                    // A null block with no exception is reported as a bypass, giving -409 on this
                    // online path.
                    if (bResult == null) {
                        iRet = ErrorConverter(new PedDevException(EPedDevException.PED_ERR_PIN_BYPASS_BYFUNKEY), false);
                        break;
                    }
                    System.arraycopy(bResult, 0, vbPinBlk, 0, 8);
                    iRet = 0;
                    break;
                case 0x04:
                case 0x05:
                case 0x06:
                case 0x07:
                case 0x08:
                case 0x09:
                    try {
                        isPedActive = true;
                        // DUKPT schemes 4 to 9 all use the same ISO 9564 format 0 DUKPT call; the
                        // PED uses the key group bKeyIdx.
                        this.pinDUKPTResult = ped.getDUKPTPin(bKeyIdx, StrExpPin, vbPAN, EDUKPTPinMode.ISO9564_0, pinTOmilisec);
                        if (this.ippCompListener != null) {
                            this.ippCompListener.message("", PPCompAndroid.MessageType.PINFinished);
                        }
                        isPedActive = false;
                        // The KSN is advanced after every entry that returns, so the next
                        // transaction uses a new key; if that increment throws, the inner catch
                        // reports the error.
                        ped.incDUKPTKsn(bKeyIdx);
                        // The result must carry both the PIN block and the KSN; if either is
                        // missing, the call is treated as a bypass.
                        if (this.pinDUKPTResult != null && this.pinDUKPTResult.getResult() != null && this.pinDUKPTResult.getKsn() != null) {
                            System.arraycopy(this.pinDUKPTResult.getResult(), 0, vbPinBlk, 0, 8);
                            System.arraycopy(this.pinDUKPTResult.getKsn(), 0, vbKsn, 0, 10);
                            iRet = 0;
                        } else {
                            iRet = ErrorConverter(new PedDevException(EPedDevException.PED_ERR_PIN_BYPASS_BYFUNKEY), false);
                        }
                    } catch (PedDevException lex1) {
                        lex = lex1;
                        isPedActive = false;
                        if (this.ippCompListener != null) {
                            this.ippCompListener.message("", PPCompAndroid.MessageType.PINFinished);
                        }
                        iRet = ErrorConverter(lex, false);
                    }
                    break;
                default:
                    // Unknown scheme values return -8 without touching the PED.
                    iRet = -8;
                    break;
            }
        } catch (PedDevException lex2) {
            lex = lex2;
            isPedActive = false;
            if (this.ippCompListener != null) {
                this.ippCompListener.message("", PPCompAndroid.MessageType.PINFinished);
            }
            iRet = ErrorConverter(lex, false);
        }
        return iRet;
    }

    /**
     * Copies the current 10-byte KSN of DUKPT group iWkIndex into KeyInfo; KeyInfo must hold at
     * least 10 bytes. Returns -1 on any PED error.
     */
    public int OsPedGetKsnDukpt(byte iWkIndex, byte[] KeyInfo) {
        try {
            ped = idal.getPed(EPedType.INTERNAL);
            System.arraycopy(ped.getDUKPTKsn(iWkIndex), 0, KeyInfo, 0, 10);
            return 0;
        } catch (PedDevException e) {
            return -1;
        }
    }

    /**
     * Loads a working key encrypted under a master key. Byte 2 is the master key index, byte 3 the
     * destination index, byte 11 the key type, byte 12 the key length, and the key bytes start at
     * byte 13.
     */
    public int jOsPedWriteKey(byte[] KeyBlock) {

        // At least 13 bytes are needed to reach the length byte.
        if (KeyBlock == null || KeyBlock.length < 13) return -1;
        byte btKeyType = KeyBlock[11];
        EPedKeyType srcKeyType = EPedKeyType.TMK;
        EPedKeyType dstKeyType;

        // Only types 0x03 (PIN key) and 0x05 (data key) are accepted; any other value returns -1
        // before the PED is used.
        switch (btKeyType)
        {
            case 0x03:
                dstKeyType = EPedKeyType.TPK;
                break;
            case 0x05:
                dstKeyType = EPedKeyType.TDK;
                break;
            default:
                return -1;
        }
        byte srcKeyIdx = KeyBlock[2];
        byte iWkIndex = KeyBlock[3];
        int iKeyLen = KeyBlock[12] & 0xFF;
        // The declared length must fit in what follows the header; for example, a 29-byte block
        // allows at most 16 key bytes.
        if (iKeyLen > KeyBlock.length - 13) return -1;
        byte[] vbInit = new byte[iKeyLen];
        System.arraycopy(KeyBlock, 13, vbInit, 0, vbInit.length);
        try {
            ped = idal.getPed(EPedType.INTERNAL);
            ped.writeKey(srcKeyType, srcKeyIdx, dstKeyType, iWkIndex, vbInit, ECheckMode.KCV_NONE,  null);
        } catch (PedDevException e) {
            // Every PED failure, whatever its cause, is reported as -3801.
            return -3801;
        }
        return 0;
    }

    /**
     * Loads a DUKPT initial key and its KSN from a char-per-byte block. Byte 3 is the group index
     * and byte 12 the length shared by both values. The key starts at 13, and the KSN starts 151
     * positions after the key ends. Only the low 8 bits of each char are kept.
     */
    public int jOsPedWriteTIK(char[] KeyBlock) {
        byte srcKeyIdx = 0;

        if (KeyBlock == null || KeyBlock.length < 13) return -1;
        byte iWkIndex = (byte)KeyBlock[3];
        int iLen = KeyBlock[12];
        byte[] vbInit = new byte[16];
        byte[] vbKSN = new byte[10];
        // The shared length is capped by the 10-byte KSN buffer, and the block must reach the end
        // of the KSN. For example, iLen 10 puts the KSN at 174..183, so the block needs at least
        // 184 chars.
        if (iLen > vbInit.length || iLen > vbKSN.length
                || 13 + iLen + 151 + iLen > KeyBlock.length) return -1;
        for (int i = 0; i < iLen; i++) {
            vbInit[i] = (byte) KeyBlock[13 + i];
            vbKSN[i] = (byte) KeyBlock[13 + iLen + 151 + i];
        }
        try {
            // Uses the PED handle from setContext without fetching it again; failures give -3801.
            ped.writeTIK(iWkIndex, srcKeyIdx, vbInit, vbKSN, ECheckMode.KCV_NONE, null);
        } catch (PedDevException e) {
            return -3801;
        }
        return 0;
    }

    /**
     * Encrypts vbIn with the DES key at iWkIndex and writes the same number of bytes to vbOut. It
     * also re-applies the keypad random setting (unless an on-screen layout was installed) and the
     * clear-key mode, so the PED is configured before a later PIN entry.
     */
    public int jOsPedDes(byte iWkIndex, byte[] vbIn, byte[] vbOut){
        try {
            ped = idal.getPed(EPedType.INTERNAL);
            if (!externalLayoutSet) ped.setKeyboardRandom(this.context.getResources().getBoolean(R.bool.keyboard_random));
            ped.setFunctionKey(this.context.getResources().getBoolean(R.bool.clean_all_pin_data) ? EFuncKeyMode.CLEAR_ALL : EFuncKeyMode.CLEAR_LAST);
            System.arraycopy(ped.calcDes(iWkIndex, vbIn, EPedDesMode.ENCRYPT), 0, vbOut, 0, vbIn.length);
        } catch (PedDevException e) {
            return -3801;
        }
        return 0;
    }

    @Override
    public void getRand(byte[] buffer, int len) {
        // Fills the first len bytes of buffer with random bytes from the system module; buffer
        // must hold at least len bytes.
        System.arraycopy(idal.getSys().getRandom(len),0,buffer,0, len);
    }

    @Override
    public void timerSet(byte[] timerID, short timer) {

    }

    @Override
    public short timerCheck(byte timerID) {
        return 0;
    }

    @Override
    public void delayMs(short sMs) {

    }

    @Override
    public void getTime(byte[] time) {
        idal.getSys().getDate();
    }

    @Override
    public void readSN(byte[] sn) {
        // Copies the terminal serial number into sn when the system reports one; otherwise sn is
        // left as it was.
        Map<ETermInfoKey, String> info = idal.getSys().getTermInfo();
        String str = info.get(ETermInfoKey.SN);
        if (str != null) {
            System.arraycopy(str.getBytes(), 0, sn, 0, str.length());
        }
    }

    @Override
    public long getTickCount() {
        return 0;
    }

    @Override
    public void des(byte[] dataIn, byte[] dataOut, byte[] key, int mode) {

    }

    @Override
    public int aes(byte[] dataIn, byte[] dataOut, byte[] key, int keyLen, int mode) {
        return 0;
    }

    /**
     * SHA-1 over the first inLen bytes of dataIn, clamped to the array length, writing the 20-byte
     * digest to HashOut. If SHA-1 is unavailable, the exception is swallowed and HashOut is left
     * untouched.
     */
    @Override
    public void hash(byte[] dataIn, int inLen, byte[] HashOut) {
            try {
                MessageDigest m = MessageDigest.getInstance("SHA-1");
                byte[] in = Arrays.copyOfRange(dataIn, 0, Math.min(inLen, dataIn.length));
                byte[] mdbytes = m.digest(in);
                System.arraycopy(mdbytes,0, HashOut, 0, 20);
            } catch (NoSuchAlgorithmException e) { }
    }

    /**
     * Raw RSA operation for the EMV kernel. The result is copied at the length RSA.recover
     * returns, and any exception or null result gives -1.
     */
    @Override
    public int rsaRecover(byte[] module, int moduleLen, byte[] exp, int expLen, byte[] dataIn, byte[] dataOut) {
        try {
            byte[] t = RSA.recover(module, moduleLen, exp, expLen, dataIn);
            if (t != null) System.arraycopy(t, 0, dataOut, 0, t.length);
            else return -1;
        } catch (Exception ex) {
            return -1;
        }
        return 0;
    }

    @Override
    public int sm2Verify(byte type, byte[] message, int messageLen, byte[] signature, int level) {
        return 0;
    }

    @Override
    public int sm3(byte[] dataIn, int inLen, byte[] hashOut) {
        return 0;
    }

    @Override
    public byte setControlParam(byte[] param) {
        return 0;
    }

    @Override
    public int setCancelKey(byte enable) {
        return 0;
    }

    /**
     * Interface 0 or 1 selects the contact reader; any other value selects the contactless reader
     * for later APDUs.
     */
    @Override
    public int iccSetTxnIF(int t) {
        if ((t==0) || (t==1)) {
            fICC = true;
        } else {
            fICC = false;
        }
        return 0;
    }

    @Override
    public int iccGetTxnIF() {
        return 0;
    }

    @Override
    public void setIccSlot(byte slot) {
        gbSlot = slot;
    }

    @Override
    public int iccReset() {
        return 0;
    }

    /**
     * Exchanges one APDU with the card on the reader chosen by fICC, always at channel 0. It
     * returns 0 with the response data and status words filled into r. Contact error code 2 or
     * contactless error code 8 returns 1, and any other error returns 2.
     */
    @Override
    public byte iccCommand(ApduSendL2 s, ApduRespL2 r) {
        ApduSendInfo ain = new ApduSendInfo();
        ApduRespInfo aout;
        ain.setCommand(s.command);
        ain.setDataIn(s.dataIn);
        ain.setLc(s.lc);
        ain.setLe(s.le);
        try {
            if (fICC)
                aout = iIcc.isoCommandByApdu((byte) 0, ain);
            else
                aout = iPicc.isoCommandByApdu((byte) 0, ain);
        } catch (IccDevException e) {
            if (e.getErrCode() == 2) return 1;
            return 2;
        } catch (PiccDevException e) {
            if (e.getErrCode() == 8) return 1;
            return 2;
        }
        // The response length is taken from the data array, so a response with no data gives
        // lenOut 0.
        r.dataOut = aout.getDataOut();
        r.lenOut = (short) aout.getDataOut().length;
        r.swa = aout.getSwA();
        r.swb = aout.getSwB();
        return 0;
    }

    @Override
    public int setPinInputParam(byte[] param, long timeout) {
        return 0;
    }

    /**
     * Offline plaintext PIN verification for the card in slot 0. The PED sends the PIN to the card
     * and returns its two status bytes, which are copied into sw. Bypass is allowed by the leading
     * 0 length. Errors use the offline codes of ErrorConverter; for example, a timeout gives -206.
     */
    @Override
    public int pedVerifyPlainPin(byte[] sw, byte pinTryLimit) {
        byte[] resp;
        try {
            String StrExpPin = "0, 4, 5, 6, 7, 8, 9, 10, 11, 12";
            // Resets the digit count so the on-screen mask starts empty.
            this.count = 0;
            isPedActive = true;
            resp = ped.verifyPlainPin((byte) 0, StrExpPin, pinTryLimit, pinTOmilisec);
            if (this.ippCompListener != null) {
                this.ippCompListener.message("", PPCompAndroid.MessageType.PINFinished);
            }
            isPedActive = false;
        } catch (PedDevException e) {
            isPedActive = false;
            if (this.ippCompListener != null) {
                this.ippCompListener.message("", PPCompAndroid.MessageType.PINFinished);
            }
            return ErrorConverter(e, true);
        }
        sw[0] = resp[0];  sw[1] = resp[1];
        return 0;
    }

    /**
     * Offline enciphered PIN verification. The kernel's RSA key data (exponent, modulus, its
     * length and the card random) is copied into the PED's key type, then the PED encrypts the PIN
     * and exchanges it with the card. The two status bytes go to sw, and errors use the offline
     * codes.
     */
    @Override
    public int pedVerifyCipherPin(RsaPinKeyL2 rsaPinKeyL2, byte[] sw, byte pinTryLimit) {
        byte[] resp;
        RSAPinKey rsaPinKey = new RSAPinKey();
        rsaPinKey.setExponent(rsaPinKeyL2.exp);
        rsaPinKey.setModulus(rsaPinKeyL2.mod);
        rsaPinKey.setModulusLen(rsaPinKeyL2.modlen);
        rsaPinKey.setIccRandom(rsaPinKeyL2.iccrandom);

        try {
            String StrExpPin = "0, 4, 5, 6, 7, 8, 9, 10, 11, 12";
            this.count = 0;
            isPedActive = true;
            // Registering the listener here lets onKeyEvent update the digit count during this
            // entry.
            ped.setInputPinListener(this);
            resp = ped.verifyCipherPin((byte) 0, StrExpPin, rsaPinKey, pinTryLimit, pinTOmilisec);
            Log.d(LOG_TAG_PPCOMPPAXDEV, String.format("sw: %02x %02x", resp[0], resp[1]));
            if (this.ippCompListener != null) {
                this.ippCompListener.message("", PPCompAndroid.MessageType.PINFinished);
            }
            isPedActive = false;
        } catch (PedDevException e) {
            isPedActive = false;
            if (this.ippCompListener != null) {
                this.ippCompListener.message("", PPCompAndroid.MessageType.PINFinished);
            }
            e.printStackTrace();
            return ErrorConverter(e, true);
        }
        sw[0] = resp[0];  sw[1] = resp[1];
        return 0;
    }

    @Override
    public int fInitiate() {
        return 0;
    }

    @Override
    public int fWriteData(int offset, byte[] data, int length) {
        return 0;
    }

    @Override
    public int fReadData(int offset, byte[] data, int length) {
        return 0;
    }

    @Override
    public int fRemove(int offset) {
        return 0;
    }

    @Override
    public void setDebug(byte debug, byte enable) {
    }

    public int iccOpen(){
        // Only obtains the contact reader handle; the card itself is powered in iccInit.
        iIcc = idal.getIcc();
        return 0;
    }

    /**
     * Closes the given slot; it returns 0 also when iccOpen was never called, and -1 if the close
     * fails.
     */
    public int iccClose(byte bCardSlot){
        if (iIcc != null){
            try {
                iIcc.close(bCardSlot);
            } catch (IccDevException e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns 0 when a card is present in the slot and 500 when it is absent or iccOpen has not
     * run. A reader error gives 600.
     */
    public int iccDetect(byte bCardSlot){
        int iRet = 500;
        if (iIcc != null){
            try {
                boolean detect = iIcc.detect(bCardSlot);
                boolean fRet = detect;
                if(fRet == true){
                    iRet = 0;
                }
            } catch (IccDevException e) {
                iRet = 600;
            }
        }
        return iRet;
    }

    /**
     * Powers the card and returns its ATR prefixed by one length byte; for example, a 19-byte ATR
     * fills vbATR[0] = 19 and bytes 1..19, so vbATR needs the ATR length plus one. Returns 600 on
     * error.
     */
    public int iccInit(byte bCardSlot, byte[] vbATR){
        byte[] result;
        int iRet = 0;
        int iTam;

        try{
            result = iIcc.init(bCardSlot);
        } catch (IccDevException e) {
            iRet = 600;
            return iRet;
        }
        // ATR goes after a leading length byte
        iTam = result.length;
        System.arraycopy(result, 0, vbATR, 1, iTam);
        vbATR[0] = (byte)iTam;
        return iRet;

    }

    /**
     * Opens the internal contactless reader, refreshing iPicc; returns -1 if the open fails.
     */
    public int piccOpen(){
        iPicc = idal.getPicc(EPiccType.INTERNAL);
        try {
            iPicc.open();
        } catch (PiccDevException ex) {
            return -1;
        }
        return 0;
    }

    public int piccClose(){
        iPicc = idal.getPicc(EPiccType.INTERNAL);
        try {
            iPicc.close();
        } catch (PiccDevException ex) {
            return -1;
        }
        return 0;
    }

    /**
     * Polls the contactless field for an EMV type A or B card. The first byte of vbATQx holds the
     * number of answer bytes that follow. Returns 0 when a card is found, -2904 for reader error
     * code 4, and -1 otherwise.
     */
    public int detect(byte[] vbTipo, byte[] vbATQx, byte[] vbATS) {
        PiccCardInfo piccCardInfo;

        try {
            piccCardInfo = iPicc.detect(EDetectMode.EMV_AB);
            if (piccCardInfo != null) {
                if (piccCardInfo.getCardType() == 'A') {
                    vbTipo[0] = (byte)'A';
                    // For type A, two ATQA bytes follow the count byte, taken from other[1..2].
                    vbATQx[0] = 0x02;
                    byte[] other = piccCardInfo.getOther();
                    byte other0 = other[0];
                    //ATQ0 * 16 + ATQ1
                    int atq = other[1]*16+other[2];
                    System.arraycopy(other, 1, vbATQx, 1,  2);
                    // The ATS is copied with its leading length byte: other[3] is the length, so
                    // other[3] + 1 bytes go to vbATS.
                    System.arraycopy(other, 3, vbATS, 0, other[3] + 1);
                    return 0;
                } else if (piccCardInfo.getCardType() == 'B') {
                    vbTipo[0] = (byte)'B';
                    // For type B, 0x0C (twelve) answer bytes follow, copied from other[1..12].
                    vbATQx[0] = 0x0C;
                    byte[] other = piccCardInfo.getOther();
                    byte other0 = other[0];
                    int atq = other[1]*16+other[2];
                    System.arraycopy(other, 1,vbATQx,1,12);
                    return 0;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } catch (PiccDevException e) {

            if(e.getErrCode() == 4)
            {
                return -2904;
            }

            return -1;
        }
    }

    /**
     * Opens the magnetic stripe reader after checking that the device reports the module as
     * supported. Any earlier swipe data is discarded first, so magRead cannot return stale tracks.
     */
    public int magOpen(){
        fHasData = false;
        IDeviceInfo deviceInfo = idal.getDeviceInfo();
        IDeviceInfo.ESupported moduleSupported = deviceInfo.getModuleSupported(1);
        if (moduleSupported != IDeviceInfo.ESupported.YES) return -1;
        //Instanciar leitor magnetico(tarja)
        iMag = idal.getMag();
        try {
            iMag.open();
        } catch (MagDevException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns 1 when a swipe was detected and -1 otherwise. fHasData is set only if the tracks
     * were actually read. If the read throws after a swipe was seen, 1 is still returned but
     * fHasData stays false, so magRead will then return -1.
     */
    public int magSwiped(){
        int iRet;
        boolean fRet = false;
        try {
            fRet = iMag.isSwiped();
            if(fRet == true) {
                stTrackData = iMag.read();
                if(stTrackData == null){
                    fHasData = false;
                    return 1;
                } else {
                    fHasData = true;
                }
            }
        } catch (MagDevException ex) {
            fHasData = false;
        }

        iRet = (fRet == false) ? -1 : 1;

        return iRet;
    }

    /**
     * Copies the last swiped tracks, one byte per character, into vbTrk1..3. Their lengths go to
     * viData[1..3] (0 for an empty track) and the reader result code to viData[0]. Returns -1
     * without touching the arrays if no swipe data is held.
     */
    public int magRead(byte[] vbTrk1, byte[] vbTrk2, byte[] vbTrk3, int[] viData){
        int iRet = -1;
        byte[] vbTemp;
        if(!fHasData){
            return iRet;
        }

        vbTemp = stTrackData.getTrack1().getBytes(StandardCharsets.ISO_8859_1);
        if(vbTemp != null && (vbTemp.length >0)) {
            System.arraycopy(vbTemp, 0, vbTrk1, 0, vbTemp.length);
            viData[1] = vbTemp.length;
        } else {
            viData[1] = 0;
        }

        vbTemp = stTrackData.getTrack2().getBytes(StandardCharsets.ISO_8859_1);
        if(vbTemp != null && (vbTemp.length >0)) {
            System.arraycopy(vbTemp, 0, vbTrk2, 0, vbTemp.length);
            viData[2] = vbTemp.length;
        } else {
            viData[2] = 0;
        }

        vbTemp = stTrackData.getTrack3().getBytes(StandardCharsets.ISO_8859_1);
        if(vbTemp != null && (vbTemp.length >0)) {
            System.arraycopy(vbTemp, 0, vbTrk3, 0, vbTemp.length);
            viData[3] = vbTemp.length;
        } else {
            viData[3] = 0;
        }
        viData[0] = stTrackData.getResultCode();
        iRet = 0;
        return iRet;
    }

    /**
     * Delegates a menu to the listener and returns its choice, or -1 when no listener is set.
     */
    public int jiMenu(final String header, final String[] options, final int timeout) {
        int res = -1;
        if (this.ippCompListener != null){
            res = this.ippCompListener.menu(header, options, timeout);
        }
        return res;
    }

    /**
     * Plays a beep unless the beep resource flag is off. Beep types 0 to 5 map to the matching
     * frequency level, and any other value uses level 6. Always returns 0.
     */
    public int jBeep(final int beepType, final int timems) {
        if (!context.getResources().getBoolean(R.bool.beep_on)) return 0;
        EBeepMode beep;
        switch(beepType){
            case 0:
                beep = EBeepMode.FREQUENCE_LEVEL_0;
                break;
            case 1:
                beep = EBeepMode.FREQUENCE_LEVEL_1;
                break;
            case 2:
                beep = EBeepMode.FREQUENCE_LEVEL_2;
                break;
            case 3:
                beep = EBeepMode.FREQUENCE_LEVEL_3;
                break;
            case 4:
                beep = EBeepMode.FREQUENCE_LEVEL_4;
                break;
            case 5:
                beep = EBeepMode.FREQUENCE_LEVEL_5;
                break;
            default:
                beep = EBeepMode.FREQUENCE_LEVEL_6;
                break;
        }

        isys.beep(beep, timems);
        return 0;
    }

    /**
     * Lets the core poll for a user cancel; without a listener it returns 0.
     */
    public int jiTestCancel(){
        if (this.ippCompListener != null) return this.ippCompListener.testCancel();
        return 0;
    }

    /**
     * Shows text decoded as ISO-8859-1. A clear value of 0 sends it as a Display message, and any
     * other value as a Notification.
     */
    public int jiDisplay(final byte[] text, final int clear) {
        if (this.ippCompListener != null) return this.ippCompListener.message(new String(text, StandardCharsets.ISO_8859_1), clear == 0 ? PPCompAndroid.MessageType.Display : PPCompAndroid.MessageType.Notification);
        return 0;
    }

    /**
     * Prepares the PED for a PIN entry started by the core. It resets the digit count, registers
     * the listener, and sets the input box, keypad order and clear-key mode. It then announces
     * PINStarted with the prompt and reports it with the length through pindata. Returns -1 if PED
     * setup fails, and 0 when there is no listener.
     */
    public int jiGetPINCallback(final byte[] buffer, int length) {
        this.count = 0;
        try {
            ped = idal.getPed(EPedType.INTERNAL);
            ped.setInputPinListener(this);
            ped.showInputBox(context.getResources().getBoolean(R.bool.show_input_box), "");
            if (!externalLayoutSet) ped.setKeyboardRandom(context.getResources().getBoolean(R.bool.keyboard_random));
            ped.setFunctionKey(context.getResources().getBoolean(R.bool.clean_all_pin_data) ? EFuncKeyMode.CLEAR_ALL : EFuncKeyMode.CLEAR_LAST);
        } catch (PedDevException e) {
            return -1;
        }

        String message = new String(buffer, StandardCharsets.ISO_8859_1);
        if (this.ippCompListener != null) this.ippCompListener.message(message, PPCompAndroid.MessageType.PINStarted);
        return this.ippCompListener != null ? this.ippCompListener.pindata(message, length) : 0;
    }

    /**
     * Drives the hardware LEDs first, then forwards the same LED value to the listener.
     */
    public int jiSetLEDCallback(byte bLED) throws PiccDevException {
        setLed(bLED);
        if (this.ippCompListener != null) return this.ippCompListener.ledCallback(bLED);
        return 0;
    }

    public void setPinText(String message) {
        this.pinMessage = message;
    }

    /**
     * Overrides the PIN timeout read from resources in setContext, for later PIN calls.
     */
    public void setPinTOmilisec(int tOmilisec) {
        this.pinTOmilisec = tOmilisec;
    }

    /**
     * DUKPT data encryption with key group group. The result (vbIn.length bytes) goes to vbOut and
     * the KSN used (10 bytes) to vbKSN. When isCbcWanted is set, CBC mode is used and the
     * algorithm byte is forced to 1; otherwise ECB mode is used with algo. The initial vector
     * argument is null.
     */
    public int jOsPedDUKTDes(byte group, byte algo, byte[] vbIn, byte[] vbOut, byte[] vbKSN, boolean isCbcWanted) {
        try {
            ped = idal.getPed(EPedType.INTERNAL);
            if (!externalLayoutSet) ped.setKeyboardRandom(this.context.getResources().getBoolean(R.bool.keyboard_random));
            ped.setFunctionKey(this.context.getResources().getBoolean(R.bool.clean_all_pin_data) ? EFuncKeyMode.CLEAR_ALL : EFuncKeyMode.CLEAR_LAST);
            isPedActive = true;

            DUKPTResult DUKPTRes = ped.calcDUKPTDes(group, isCbcWanted ? (byte)1 : algo, null, vbIn, isCbcWanted ? EDUKPTDesMode.CBC_ENCRYPTION : EDUKPTDesMode.ECB_ENCRYPTION);
            isPedActive = false;
            System.arraycopy(DUKPTRes.getResult(), 0, vbOut, 0, vbIn.length);
            System.arraycopy(DUKPTRes.getKsn(), 0, vbKSN, 0, 10);
        } catch (PedDevException e) {
            // Errors go through ErrorConverter with the online codes.
            int err = ErrorConverter(e, false);
            return err != -1 ? err : -3801;
        }
        return 0;
    }

    /**
     * Advances the KSN of DUKPT group iWkIndex and reapplies the keypad settings first; returns -1
     * on any PED error.
     */
    public int jOsPedIncreaseKsnDukpt(byte iWkIndex){
        try {
            ped = idal.getPed(EPedType.INTERNAL);
            if (!externalLayoutSet) ped.setKeyboardRandom(this.context.getResources().getBoolean(R.bool.keyboard_random));
            ped.setFunctionKey(this.context.getResources().getBoolean(R.bool.clean_all_pin_data) ? EFuncKeyMode.CLEAR_ALL : EFuncKeyMode.CLEAR_LAST);
            ped.incDUKPTKsn(iWkIndex);
            return 0;
        } catch (PedDevException e) {
            return -1;
        }
    }

    /**
     * Raw RSA built on the standard Java crypto API. Without padding, both branches compute dataIn
     * raised to the exponent modulo the modulus.
     */
    private static class RSA {
        private static final String TRANSFORMATION = "RSA/ECB/NoPadding";

        /**
         * moduleLen and expLen only choose the key type; the whole modulus and exp arrays are used
         * as given. Every failure, including null keys, leaves as an IllegalArgumentException with
         * no message.
         */
        static byte[] recover(byte[] modulus, int moduleLen, byte[] exp, int expLen, final byte[] dataIn) {
            try {
                byte[] temp;

                // equal lengths mean a private exponent
                if (expLen != moduleLen) {
                    PublicKey pubKey = genPublicKey(modulus, exp);
                    if (pubKey == null) throw new IllegalArgumentException();
                    temp = encryptWithPublicKey(pubKey, dataIn);
                    if (temp == null) return null;
                } else {
                    PrivateKey priKey = genPrivateKey(modulus, exp);
                    if (priKey == null) throw new IllegalArgumentException();
                    temp = decryptWithPrivateKey(priKey, dataIn);
                    if (temp == null) return null;
                }

                return temp;
            } catch (Exception e) {
                throw new IllegalArgumentException();
            }
        }

        private static byte[] encryptWithPublicKey(PublicKey pubkey, byte[] crypt) throws NoSuchAlgorithmException {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, pubkey);
                return cipher.doFinal(crypt);
            } catch (Exception e) {
                throw new NoSuchAlgorithmException(e);
            }
        }

        private static byte[] decryptWithPrivateKey(PrivateKey priKey, byte[] crypt) throws NoSuchAlgorithmException {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, priKey);
                return cipher.doFinal(crypt);
            } catch (Exception e) {
                throw new NoSuchAlgorithmException(e);
            }
        }

        /**
         * The modulus is read as an unsigned big-endian number, and the exponent as signed two's
         * complement; for example, {0x01, 0x00, 0x01} gives 65537. Any failure returns null.
         */
        private static PublicKey genPublicKey(byte[] modulus, byte[] exponents) {
            try {
                BigInteger modulusInt = new BigInteger(1, modulus);
                BigInteger exponent = new BigInteger(exponents);
                KeyFactory keyFac = KeyFactory.getInstance("RSA");
                RSAPublicKeySpec rSApublicKeySpec = new RSAPublicKeySpec(modulusInt, exponent);
                return keyFac.generatePublic(rSApublicKeySpec);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Both the modulus and the private exponent are read as unsigned big-endian numbers; any
         * failure returns null.
         */
        private static PrivateKey genPrivateKey(byte[] modulus, byte[] exponents) {
            try {
                BigInteger modulusInt = new BigInteger(1, modulus);
                BigInteger exponent = new BigInteger(1, exponents);
                KeyFactory keyFac = KeyFactory.getInstance("RSA");
                RSAPrivateKeySpec rSAprivateKeySpec = new RSAPrivateKeySpec(modulusInt, exponent);
                return keyFac.generatePrivate(rSAprivateKeySpec);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Watches slot 0 of the contact reader every 100 ms. When the card is gone or detection fails,
     * it cancels a PIN entry in progress through the shared isPedActive flag and then ends. stop()
     * ends the loop at its next check.
     */
    private class VerifyCard implements Runnable {
        /**
         * Volatile so that a stop() call from another thread is seen by the polling loop.
         */
        private volatile Boolean stopThread = false;
        private IIcc iIcc;
        private IPed ped;

        public VerifyCard(IIcc icc, IPed ped) {
            this.iIcc = icc;
            this.ped = ped;
        }

        @Override
        public void run() {
            Boolean fRet = null;
            // Without a contact reader handle there is nothing to watch, so the thread ends at
            // once.
            if (this.iIcc == null) return;
            while (!stopThread) {
                fRet = true;
                try {
                    fRet = this.iIcc.detect((byte) 0);
                } catch (IccDevException e) {
                    fRet = false;
                }
                if (!fRet) {
                    try {
                        if (isPedActive){
                            ped.cancelInput();
                            isPedActive = false;
                        }
                    } catch (PedDevException e) {
                    }
                    return;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.d(LOG_TAG_PPCOMPPAXDEV, "Validando cartao na thread erro no sleep");
                    }
                }
            }
        }
        void stop() {
            stopThread = true;
        }
    }

    /**
     * Builds the JSON keypad description for the PED from the on-screen keypad. It looks up each
     * key's view, takes its screen position and size as "x,y,w,h", and labels it NUM, CANCEL,
     * ENTER or CLEAR. Returns null if a key view is missing or JSON building fails.
     */
    private String crateJasonLayoutInfo(TecladoPINVirtual tecladoPINVirtual) {
        //{"areas":[{"type":"NUM", "geometry":"X,Y,W,H"}]}
        View mainView = tecladoPINVirtual.ObtemView();
        Map<IdentificacaoTeclaPIN, Integer> tecIds = tecladoPINVirtual.ObtemIdentificacaoTeclasPorId();
        JSONArray jsonArray = new JSONArray();

        // This array fixes the order of the 13 entries in the JSON: digits 1 to 9, then 0, then
        // cancel, confirm and back.
        IdentificacaoTeclaPIN paxKeypadOrder[] = new IdentificacaoTeclaPIN[]{
            IdentificacaoTeclaPIN.TECLA_1, IdentificacaoTeclaPIN.TECLA_2, IdentificacaoTeclaPIN.TECLA_3,
            IdentificacaoTeclaPIN.TECLA_4, IdentificacaoTeclaPIN.TECLA_5, IdentificacaoTeclaPIN.TECLA_6,
            IdentificacaoTeclaPIN.TECLA_7, IdentificacaoTeclaPIN.TECLA_8, IdentificacaoTeclaPIN.TECLA_9,
            IdentificacaoTeclaPIN.TECLA_0, IdentificacaoTeclaPIN.TECLA_CANCELA, IdentificacaoTeclaPIN.TECLA_CONFIRMA,
            IdentificacaoTeclaPIN.TECLA_VOLTA
        };
        //PED way to cancel, enter, and backspace
        HashMap<IdentificacaoTeclaPIN, String> typeMappingBP2PAX = new HashMap<IdentificacaoTeclaPIN, String>();
        typeMappingBP2PAX.put(IdentificacaoTeclaPIN.TECLA_CANCELA, "CANCEL");
        typeMappingBP2PAX.put(IdentificacaoTeclaPIN.TECLA_CONFIRMA, "ENTER");
        typeMappingBP2PAX.put(IdentificacaoTeclaPIN.TECLA_VOLTA, "CLEAR");

        for (IdentificacaoTeclaPIN currentButtonType : paxKeypadOrder ) {
            JSONObject tempData = new JSONObject();
            int[] vpos = new int[2];
            View currentButton = mainView.findViewById(tecIds.get(currentButtonType));
            if(currentButton == null) {
                return null;
            }
            currentButton.getLocationOnScreen(vpos);
            String type = typeMappingBP2PAX.get(currentButtonType);
            // Keys not in the mapping are digits; for example, a key at (40, 900) sized 200x120
            // becomes {"type":"NUM","geometry":"40,900,200,120"}.
            if (type == null) type = "NUM";
            try {
                tempData.put("type", type);
                tempData.put("geometry", "" + vpos[0] + "," + vpos[1] + "," + currentButton.getWidth() + "," + currentButton.getHeight());
            } catch (JSONException e) {
                return null;
            }
            jsonArray.put(tempData);
        }
        JSONObject finalobject = new JSONObject();
        try {
            finalobject.put("areas", jsonArray);
        } catch (JSONException e) {
            return null;
        }

        return finalobject.toString();
    }

    /**
     * Replaces the PED keypad with an on-screen layout. Returns false if the layout cannot be
     * built, the DAL is unavailable, a PIN entry is in progress, or the PED rejects the layout. On
     * success it sets externalLayoutSet, so later setup calls stop randomizing the keys.
     */
    public boolean informaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual){
        if (tecladoPINVirtual == null) return false;
        String pinLayout = crateJasonLayoutInfo(tecladoPINVirtual);
        if (pinLayout == null)  {
            return false;
        }
        IDAL idal = null;
        try {
            idal = NeptuneLiteUser.getInstance().getDal(this.context);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        ped = idal.getPed(EPedType.INTERNAL);
        try {
            if (!isPedActive) {
                // Random key order is turned off because the geometry sent with the layout must
                // match where each key is drawn.
                ped.setKeyboardRandom(false);
                ped.setKeyBoardLayout(false, pinLayout);
                ped.setInputPinListener(this);
            } else {
                return false;
            }
            externalLayoutSet = true;
        } catch (PedDevException e) {
            // A rejected layout clears the flag, so the resource-driven random keypad setting
            // applies again.
            externalLayoutSet = false;
            return false;
        }
        return true;
    }
}
