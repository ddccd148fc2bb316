/*
 * Wraps the native PPComp library. Each PP_ method encodes its string argument as ISO-8859-1, one
 * byte per character, and calls ppcompMsg with the ordinal of an MSG constant that selects the
 * operation, plus an optional output buffer; it returns the native status unchanged. The
 * constructor loads and initialises the library only for an internal pinpad, and registers the
 * device singleton with the library's DeviceManager before ppInit. PP_Open stores the callback
 * listener and hands it to the device singleton before the native open. Three further natives
 * check, execute and abort serialized commands, and DeviceSerial uses them packet by packet.
 */
package br.com.talrezo.ppcompandroid;

import android.content.Context;

import com.pax.jemv.device.DeviceManager;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PPCompAndroid {
    public static final boolean debug = false;
    private Context context;
    /**
     * Stays null unless the constructor ran the internal-pinpad setup, so isCheckEventBlocking can
     * return null.
     */
    private Boolean checkEventIsBlocking;
    private IPPCompListener ippCompListener;
    /**
     * Shared by all instances; set only on the internal-pinpad path, as "1.57" plus the build
     * date, and null otherwise.
     */
    private static String version;
    private static Charset stISO_8859_1 = StandardCharsets.ISO_8859_1;

    public Boolean isCheckEventBlocking() {
        return checkEventIsBlocking;
    }

    public PPCompAndroid(Context context) {
        this.context = context;


        // For other pinpad types the library is not loaded here and neither the flag nor the
        // version is set.
        if (Content.getPinpadType() == Content.PinpadType.Internal) {
            System.loadLibrary("PPCompAndroid");
            PPCompPAXDev.getInstance().setContext(context);
            checkEventIsBlocking = getContext().getResources().getBoolean(R.bool.blocking_check_event);
            // The build date is six digits (two-digit year, month, day) formatted from a fixed
            // instant in the US locale.
            String buildDate = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date(1625256551251L));
            DeviceManager.getInstance().setIDevice(PPCompPAXDev.getInstance());

            version = String.format("%s %s", "1.57", buildDate);
            // The blocking flag is passed as 1 or 0 because the native parameter is an int.
            ppInit("1.57", buildDate, checkEventIsBlocking ? 1 : 0);
        }
    }

    public Context getContext() {
        return context;
    }


    /**
     * Tells the listener's message callback how to present text; Display leaves the choice to
     * PPCompListener's keyword matching.
     */
    public enum MessageType {
        Display,
        Notification,
        PINStarted,
        PINFinished
    }

    public static native String emvVersion();

    /**
     * Callback set implemented by PPCompListener, which forwards each call to the pinpad UI
     * interface; PP_Open hands the instance to the device singleton.
     */
    public interface IPPCompListener {
        int menu(String title, String[] options, int selected);

        int pindata(String title, int value);

        int message(String text, MessageType type);

        int ledCallback(byte led);

        int testCancel();
    }

    private native static int ppInit(String version, String compileDate, int checkEventBlocking);

    /**
     * Each constant's ordinal is the operation number sent to ppcompMsg, so reordering or
     * inserting constants changes which operation every PP_ method requests.
     */
    private enum MSG {J_MSG_OPN, J_MSG_CLO, J_MSG_ABR, J_MSG_INF, J_MSG_IFC, J_MSG_TMS, J_MSG_DKT, J_MSG_SGC, J_MSG_GC, J_MSG_RGC, J_MSG_SGO, J_MSG_GO, J_MSG_FCH, J_MSG_TLI, J_MSG_TLR, J_MSG_TLE, J_MSG_SGP, J_MSG_GP, J_MSG_SCE, J_MSG_CE, J_MSG_SCD, J_MSG_CD, J_MSG_SRC, J_MSG_RC, J_MSG_ENC, J_MSG_CHP, J_MSG_SGM, J_MSG_GCM, J_MSG_GTP, J_MSG_SMS, J_MSG_ENX}

    /**
     * input or output may be null when an operation takes no data or returns none.
     */
    private native static int ppcompMsg(int pos, byte[] input, byte[] output);



    public static String getVersionName() {
        return version;
    }

    /**
     * The listener is stored and given to the device singleton before the open call, so it is
     * already in place for anything the open triggers.
     */
    public int PP_Open(IPPCompListener ppCompListener) {

        byte[] input = new byte[]{0x30, 0x31};
        ippCompListener = ppCompListener;
        PPCompPAXDev.getInstance().setContext(context);
        PPCompPAXDev.getInstance().setPPCompListener(ppCompListener);

        return ppcompMsg(MSG.J_MSG_OPN.ordinal(), input, null);
    }

    /**
     * Sends a fixed message of 32 spaces.
     */
    public int PP_Close() {
        String input = "                                ";

        return ppcompMsg(MSG.J_MSG_CLO.ordinal(), input.getBytes(stISO_8859_1), null);
    }

    public int PP_Abort() {
        return ppcompMsg(MSG.J_MSG_ABR.ordinal(), null, null);
    }

    /**
     * Every method that takes a String needs it non-null, because getBytes is called on it
     * directly.
     */
    public int PP_SetMagStripe(String input) {
        return ppcompMsg(MSG.J_MSG_SMS.ordinal(), input.getBytes(stISO_8859_1), null);
    }


    public int PP_GetInfo(String input, byte[] output) {
        return ppcompMsg(MSG.J_MSG_INF.ordinal(), input.getBytes(stISO_8859_1), output);
    }

    public int PP_GetCtlsVersion(byte[] output) {
        return ppcompMsg(MSG.J_MSG_IFC.ordinal(), null, output);
    }

    public Integer PP_GetTimestamp(String input, byte[] output) {
        return ppcompMsg(MSG.J_MSG_TMS.ordinal(), input.getBytes(stISO_8859_1), output);
    }

    public Integer PP_GetDUKPT(String input, byte[] output) {
        return ppcompMsg(MSG.J_MSG_DKT.ordinal(), input.getBytes(stISO_8859_1), output);
    }

    public int PP_TableLoadInit(String input) {
        int t = ppcompMsg(MSG.J_MSG_TLI.ordinal(), input.getBytes(stISO_8859_1), null);
        return t;
    }

    public int PP_TableLoadRec(String input) {
        int t = ppcompMsg(MSG.J_MSG_TLR.ordinal(), input.getBytes(stISO_8859_1), null);
        return t;
    }

    public int PP_TableLoadEnd() {
        int t = ppcompMsg(MSG.J_MSG_TLE.ordinal(), null, null);
        return t;
    }

    /**
     * The Start methods send input with no output buffer; their partners, such as PP_GetCard, send
     * no input and only fill output.
     */
    public int PP_StartGetCard(String input) {
        int t = ppcompMsg(MSG.J_MSG_SGC.ordinal(), input.getBytes(stISO_8859_1), null);
        return t;
    }

    public int PP_GetCard(byte[] output) {
        int t = ppcompMsg(MSG.J_MSG_GC.ordinal(), null, output);
        return t;
    }

    public int PP_ResumeGetCard() {
        int t = ppcompMsg(MSG.J_MSG_RGC.ordinal(), null, null);
        return t;
    }

    public int PP_StartGoOnChip(String input) {
        int t = ppcompMsg(MSG.J_MSG_SGO.ordinal(), input.getBytes(stISO_8859_1), null);
        return t;
    }

    public int PP_GoOnChip(byte[] output) {
        int t = ppcompMsg(MSG.J_MSG_GO.ordinal(), null, output);
        return t;
    }

    public int PP_StartGetPIN(String input) {
        int t = ppcompMsg(MSG.J_MSG_SGP.ordinal(), input.getBytes(stISO_8859_1), null);
        return t;
    }

    public int PP_GetPIN(byte[] output) {
        int t = ppcompMsg(MSG.J_MSG_GP.ordinal(), null, output);
        return t;
    }

    /**
     * amount and tags are sent as one buffer, amount first, with nothing between them.
     */
    public int PP_FinishChip(String amount, String tags, byte[] output) {

        String input = amount + tags;
        int t = ppcompMsg(MSG.J_MSG_FCH.ordinal(), input.getBytes(stISO_8859_1), output);
        return t;
    }

    public int PP_StartCheckEvent(String input) {
        int t = ppcompMsg(MSG.J_MSG_SCE.ordinal(), input.getBytes(stISO_8859_1), null);
        return t;
    }

    public int PP_CheckEvent(byte[] output) {
        int t = ppcompMsg(MSG.J_MSG_CE.ordinal(), null, output);
        return t;
    }

    public int PP_StartChipDirect(String input) {
        int t = ppcompMsg(MSG.J_MSG_SCD.ordinal(), input.getBytes(stISO_8859_1), null);
        return t;
    }

    public int PP_ChipDirect(byte[] output) {
        int t = ppcompMsg(MSG.J_MSG_CD.ordinal(), null, output);
        return t;
    }

    /**
     * Input shorter than 32 characters is right-padded with spaces, so "RETIRE" gets 26 spaces;
     * longer input is sent as is.
     */
    public int PP_StartRemoveCard(String input) {

        while (input.length() < 32) {
            input += " ";
        }

        int t = ppcompMsg(MSG.J_MSG_SRC.ordinal(), input.getBytes(stISO_8859_1), null);
        return t;
    }

    public int PP_RemoveCard(byte[] output) {
        int t = ppcompMsg(MSG.J_MSG_RC.ordinal(), null, output);
        return t;
    }

    public int PP_EncryptBuffer(String input, byte[] output) {
        return ppcompMsg(MSG.J_MSG_ENC.ordinal(), input.getBytes(stISO_8859_1), output);
    }

    public int PP_EncryptBufferEx(String input, byte[] output) {
        return ppcompMsg(MSG.J_MSG_ENX.ordinal(), input.getBytes(stISO_8859_1), output);
    }

    public int PP_ChangeParameter(String input) {
        return ppcompMsg(MSG.J_MSG_CHP.ordinal(), input.getBytes(stISO_8859_1), null);
    }

    public int PP_StartGenericCmd(String input) {
        return ppcompMsg(MSG.J_MSG_SGM.ordinal(), input.getBytes(stISO_8859_1), null);
    }

    public int PP_GenericCmd(byte[] output) {
        return ppcompMsg(MSG.J_MSG_GCM.ordinal(), null, output);
    }

    public int PP_GetParameter(String input, byte[] output) {
        return ppcompMsg(MSG.J_MSG_GTP.ordinal(), input.getBytes(stISO_8859_1), output);
    }

    private native static int ppcompCheckSerialization(byte[] input);

    /**
     * DeviceSerial compares this status with EOT and NAK and treats any other value as acceptance.
     */
    public int PP_CheckSerialization(byte[] input) {
        return ppcompCheckSerialization(input);
    }

    private native static int ppcompExecSerialization(byte[] output);

    public int PP_ExecSerialization(byte[] output) {
        return ppcompExecSerialization(output);
    }

    private native static int ppcompAbortSerializedCmd();

    /**
     * The status of the native abort is discarded.
     */
    public void PP_AbortSerializedCmd() {
        ppcompAbortSerializedCmd();
    }
}
