/*
 * Wraps a pin pad implementation: each operation is passed to pinPadInterface, and its entry and
 * exit are logged with the platform name. The three-argument constructor hands this coordinator to
 * the native object through setJavaObj. A few calls change data on the way. startGetCard may
 * append a flag to its input, getInfo caches successful outputs by numeric key, and the three
 * table-load calls report a result of 20 as 0. Every forwarding method dereferences
 * pinPadInterface, so it needs the three-argument constructor; the no-argument one leaves both
 * delegates null.
 */
package com.sylefen.pwhal.common.coordinator;

import com.sylefen.pwhal.common.model.PinPadResult;

import java.util.HashMap;
import java.util.Locale;

import timber.log.Timber;

public class PPCoordinator extends BaseCoordinator implements CoordinatorContract.PinPadInterface {

    /**
     * Native-side object that receives this coordinator through setJavaObj; the shown code uses it
     * only in the constructor.
     */
    private final CoordinatorContract.NativePPFunctions nativePPImplementation;
    /**
     * Delegate that performs every pin pad operation; the methods below add logging and, in a few
     * cases, adjust input or results.
     */
    private final CoordinatorContract.PinPadInterface pinPadInterface;
    /**
     * getInfo outputs keyed by the parsed integer input. Entries are added only for result code 0
     * with non-empty output, and are removed only when a non-numeric input clears the whole map. A
     * cached value is not re-read from the device.
     */
    private HashMap<Integer, String> getInfoMap = new HashMap<>();

    /**
     * Leaves both delegates null, so this instance cannot forward any call.
     */
    public PPCoordinator() {
        TAG = PPCoordinator.class.getSimpleName();
        nativePPImplementation = null;
        pinPadInterface = null;
    }

    public PPCoordinator(CoordinatorContract.NativePPFunctions nativePPImplementation, CoordinatorContract.PinPadInterface pinPadInterface, String platformName) {
        TAG = PPCoordinator.class.getSimpleName();
        this.pinPadInterface = pinPadInterface;
        this.nativePPImplementation = nativePPImplementation;
        // pinPadInterface is assigned before registration, so the coordinator is ready to forward
        // if the native side uses it right away.
        this.nativePPImplementation.setJavaObj(this);
        this.platName = platformName;
    }

    @Override
    public int abort() {

        logIn("abort");
        int ret = pinPadInterface.abort();
        logOut("abort", ret);
        return ret;
    }


    @Override
    public int close(String psIdleMsg) {

        logIn("close", psIdleMsg);
        int ret = pinPadInterface.close(psIdleMsg);
        logOut("close", ret);
        return ret;
    }

    @Override
    public int open() {

        logIn("open");
        int ret = pinPadInterface.open();
        logOut("open", ret);

        return ret;
    }

    /**
     * Reads the two-digit count at positions 38-39 and computes the expected length as 38 +
     * count*4 + 2. If the input is exactly that long, "1" is appended; otherwise the input is
     * returned unchanged. For example, count "03" gives 38 + 14 = 52, so a 52-character input
     * becomes 53 characters ending in "1", while a 53-character one is left as is. Inputs shorter
     * than 40 characters, or with non-digits there, throw StringIndexOutOfBoundsException or
     * NumberFormatException.
     */
    private String enableContactless(String psInput) {

        String qnt = psInput.substring(38, 40);
        int padding = Integer.valueOf(qnt) * 4 + 2;
        String newInput = psInput;
        if (psInput.length() == 38 + padding) {
            newInput = psInput + "1";
        }
        return newInput;
    }

    @Override
    public int startGetCard(String psInput) {

        logIn("startGetCard", psInput);
        // The delegate receives the possibly extended input, and the debug line records it so the
        // change is visible in logs.
        String newInput = enableContactless(psInput);
        Timber.d("<%s StartGetCard newInput=%s>", platName, newInput);

        int ret = pinPadInterface.startGetCard(newInput);
        logOut("startGetCard", ret);
        return ret;
    }

    @Override
    public PinPadResult getCard() {

        logIn("getCard");
        PinPadResult ret = pinPadInterface.getCard();
        logPinPadResult("getCard", ret);
        return ret;
    }

    @Override
    public int startGoOnChip(String psInput, String psTags) {

        // Passes one preformatted string instead of a name plus argument, since there are two
        // inputs to show.
        logIn(String.format(Locale.getDefault(),
                "StartGoOnChip input=%s,  psTags=%s", psInput, psTags));
        int ret = pinPadInterface.startGoOnChip(psInput, psTags);
        logOut("startGoOnChip", ret);
        return ret;
    }

    @Override
    public PinPadResult goOnChip() {

        logIn("goOnChip");
        PinPadResult ret = pinPadInterface.goOnChip();
        logPinPadResult("goOnChip", ret);
        return ret;
    }

    @Override
    public PinPadResult finishChip(String psInput, String psTags) {

        logIn(String.format(Locale.getDefault(), "finishChip input=%s, psTags=%s", psInput, psTags));
        PinPadResult ret = pinPadInterface.finishChip(psInput, psTags);
        logPinPadResult("finishChip", ret);
        return ret;
    }

    @Override
    public PinPadResult getInfo(String psInput) {

        logIn("getInfo", psInput);
        // Stays -1 when parsing fails, which blocks caching at the check below.
        int key = -1;
        try {
            key = Integer.parseInt(psInput);
            if (getInfoMap.containsKey(key)) {
                // A cache hit returns code 0 with the stored output without calling the device and
                // without the closing log line. Inputs that parse to the same number share an
                // entry: "01" and "1" both use key 1.
                return new PinPadResult(0, getInfoMap.get(key));
            }
        } catch (NumberFormatException e) {
            Timber.e("getInfo called with invalid input!! psInput = %s", psInput);
            Timber.e("The cached outputs will now be cleared!!");
            // Any non-numeric input clears every cached entry; the raw input is then still
            // forwarded to the device below.
            getInfoMap.clear();
        }

        PinPadResult ret = pinPadInterface.getInfo(psInput);

        // Caches only numeric, non-negative keys with a successful, non-empty result. For example,
        // getInfo("5") returning code 0 and "ABC" stores 5 -> "ABC", and later calls with "5" are
        // served from the map.
        if (key >= 0 && ret.getResultCode() == 0 && ret.getOutput() != null && !ret.getOutput().isEmpty()) {
            getInfoMap.put(key, ret.getOutput());
        }
        logPinPadResult("getInfo", ret);
        return ret;
    }

    @Override
    public int removeCard() {
        logIn("removeCard");
        int ret = pinPadInterface.removeCard();
        logOut("removeCard", ret);
        return ret;
    }

    @Override
    public int checkPresence() {
        logIn("checkPresence");
        int ret = pinPadInterface.checkPresence();
        logOut("checkPresence", ret);
        return ret;
    }

    @Override
    public int waitCardInsertion() {

        logIn("waitCardInsertion");
        int ret = pinPadInterface.waitCardInsertion();
        logOut("waitCardInsertion", ret);
        return ret;
    }

    @Override
    public int startGetPIN(String psInput) {

        logIn("startGetPIN", psInput);
        int ret = pinPadInterface.startGetPIN(psInput);
        logOut("startGetPIN", ret);
        return ret;
    }

    @Override
    public PinPadResult getPIN() {

        logIn("getPIN");
        PinPadResult ret = pinPadInterface.getPIN();
        logPinPadResult("getPIN", ret);
        return ret;
    }

    @Override
    public PinPadResult getKSN(String psMsg) {

        logIn("getKSN", psMsg);
        PinPadResult ret = pinPadInterface.getKSN(psMsg);
        logPinPadResult("getKSN", ret);
        return ret;
    }

    @Override
    public PinPadResult chipDirect() {

        logIn("chipDirect");
        PinPadResult ret = pinPadInterface.chipDirect();
        logPinPadResult("chipDirect", ret);
        return ret;
    }

    @Override
    public PinPadResult getParameter(String input) {

        logIn("getParameter", input);
        PinPadResult ret = pinPadInterface.getParameter(input);
        logPinPadResult("getParameter", ret);
        return ret;
    }

    @Override
    public int changeParameter(String input) {

        logIn("changeParameter", input);
        int ret = pinPadInterface.changeParameter(input);
        logOut("changeParameter", ret);
        return ret;
    }

    @Override
    public int tableLoadInit(String psInput) {

        logIn("tableLoadInit", psInput);
        int ret = pinPadInterface.tableLoadInit(psInput);
        // A delegate result of 20 is reported as 0; every other code passes through unchanged.
        if (ret == 20)
            ret = 0;

        logOut("tableLoadInit", ret);

        return ret;
    }

    @Override
    public int tableLoadRec(byte[] psInput) {

        // The bytes are decoded with the platform default charset only for the log line; the
        // delegate receives the original array.
        logIn("tableLoadRec", new String(psInput));
        int ret = pinPadInterface.tableLoadRec(psInput);
        // Same 20-to-0 mapping as tableLoadInit.
        if (ret == 20)
            ret = 0;
        logOut("tableLoadRec", ret);
        return ret;
    }

    @Override
    public int tableLoadEnd() {

        logIn("tableLoadEnd");
        int ret = pinPadInterface.tableLoadEnd();
        // Same 20-to-0 mapping as the other table-load steps.
        if (ret == 20)
            ret = 0;
        logOut("tableLoadEnd", ret);
        return ret;
    }

    @Override
    public PinPadResult encryptBuffer(String psInput) {

        logIn("encryptBuffer", psInput);
        PinPadResult ret = pinPadInterface.encryptBuffer(psInput);
        logPinPadResult("encryptBuffer", ret);
        return ret;
    }

    @Override
    public PinPadResult encryptBufferEnhanced(String psInput) {

        logIn("encryptBufferEnhanced", psInput);
        PinPadResult ret = pinPadInterface.encryptBufferEnhanced(psInput);
        logPinPadResult("encryptBufferEnhanced", ret);
        return ret;
    }

    @Override
    public int loadIPK(String psInput) {

        logIn("loadIPK", psInput);
        int ret = pinPadInterface.loadIPK(psInput);
        logOut("loadIPK", ret);
        return ret;
    }

    @Override
    public int startChipDirect(String input) {

        logIn("startChipDirect", input);
        int ret = pinPadInterface.startChipDirect(input);
        logOut("startChipDirect", ret);
        return ret;
    }

    @Override
    public int display(String psMsg) {

        logIn("display", psMsg);
        int ret = pinPadInterface.display(psMsg);
        logOut("display", ret);
        return ret;
    }

    @Override
    public PinPadResult getTimeStamp() {

        logIn("getTimeStamp");
        PinPadResult ret = pinPadInterface.getTimeStamp();
        logPinPadResult("getTimeStamp", ret);
        return ret;
    }

    @Override
    public PinPadResult getTimeStampEx(String psInput) {

        logIn("getTimeStampEx", psInput);
        PinPadResult ret = pinPadInterface.getTimeStampEx(psInput);
        logPinPadResult("getTimeStampEx", ret);
        return ret;
    }

    @Override
    public int startCheckEvent(String psInput) {

        logIn("startCheckEvent", psInput);
        int ret = pinPadInterface.startCheckEvent(psInput);
        logOut("startCheckEvent", ret);
        return ret;
    }

    @Override
    public PinPadResult checkEvent() {

        logIn("checkEvent");
        PinPadResult ret = pinPadInterface.checkEvent();
        logPinPadResult("checkEvent", ret);
        return ret;
    }

    @Override
    public PinPadResult getDUKPT(String psInput) {

        logIn("getDUKPT", psInput);
        PinPadResult ret = pinPadInterface.getDUKPT(psInput);
        logPinPadResult("getDUKPT", ret);
        return ret;
    }

    @Override
    public int startGenericCmd(String psInput) {

        logIn("startGenericCmd", psInput);
        int ret = pinPadInterface.startGenericCmd(psInput);
        logOut("startGenericCmd", ret);
        return ret;
    }

    @Override
    public boolean cancelGetCard() {
        logIn("cancelGetCard");
        boolean ret = pinPadInterface.cancelGetCard();
        logOut("cancelGetCard", ret);
        return ret;
    }

    @Override
    public PinPadResult genericCmd() {

        logIn("genericCmd");
        PinPadResult ret = pinPadInterface.genericCmd();
        logPinPadResult("genericCmd", ret);

        return ret;
    }

    @Override
    public PinPadResult defineWKPAN(String psInput) {

        logIn("defineWKPAN", psInput);
        PinPadResult ret = pinPadInterface.defineWKPAN(psInput);
        logPinPadResult("defineWKPAN", ret);
        return ret;
    }

    @Override
    public PinPadResult genTKCertificate() {

        logIn("genTKCertificate");
        PinPadResult ret = pinPadInterface.genTKCertificate();
        logPinPadResult("genTKCertificate", ret);
        return ret;
    }

    /**
     * Closing log line for calls that return a PinPadResult; it dereferences ret, so it relies on
     * the delegate returning a non-null result.
     */
    private void logPinPadResult(String s, PinPadResult ret) {
        Timber.d("</%s %s ret=%d, output=%s>", platName, s, ret.getResultCode(), ret.getOutput());
    }

    @Override
    public int displayEx(String psMsg) {

        logIn("displayEx", psMsg);
        int ret = pinPadInterface.displayEx(psMsg);
        logOut("displayEx", ret);
        return ret;
    }

    @Override
    public int startGetKey() {

        logIn("startGetKey");
        int ret = pinPadInterface.startGetKey();
        logOut("startGetKey", ret);
        return ret;
    }

    @Override
    public int getKey() {

        logIn("getKey");
        int ret = pinPadInterface.getKey();
        logOut("getKey", ret);
        return ret;
    }

    @Override
    public int startRemoveCard(String psInput) {

        logIn("startRemoveCard", psInput);
        int ret = pinPadInterface.startRemoveCard(psInput);
        logOut("startRemoveCard", ret);
        return ret;
    }

    @Override
    public int resumeGetCard() {

        logIn("resumeGetCard");
        int ret = pinPadInterface.resumeGetCard();
        logOut("resumeGetCard", ret);
        return ret;
    }

    /**
     * Overload that takes an input string but logs under the same name as the no-argument
     * getTimeStamp.
     */
    @Override
    public PinPadResult getTimeStamp(String psInput) {
        logIn("getTimeStamp", psInput);
        PinPadResult ret = pinPadInterface.getTimeStamp(psInput);
        logPinPadResult("getTimeStamp", ret);
        return ret;
    }

    @Override
    public PinPadResult reCipher3DES(String input) {
        logIn("reCipher3DES", input);
        PinPadResult ret = pinPadInterface.reCipher3DES(input);
        logPinPadResult("reCipher3DES", ret);
        return ret;
    }

    @Override
    public PinPadResult getCtlsVersion() {
        logIn("getCtlsVersion");
        PinPadResult result = pinPadInterface.getCtlsVersion();
        logPinPadResult("getCtlsVersion", result);
        return result;
    }
}
