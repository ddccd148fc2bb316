/*
 * Exposes the WMLBrowser script library as static Java methods. Most methods build a call text
 * such as "WMLBrowser.dial('123')", with string arguments in single quotes and numbers written
 * bare, and hand it to one of wj's call methods chosen by return type; list-style operations
 * instead pass libId, a function code and two strings to callListFunction. Static state is shared
 * by every caller: baseActivity serves restart and shutdown, lastCard lets go resolve bare "#card"
 * references, and go and goExt also store their result in urlToGo. The transact methods run on a
 * separate WMLBrowserThread, and several calls always throw nonPortedFeaturePleaseCallSupport.
 */
package com.renmevik.wmlsjava;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.sylefen.pwjar.cards.BaseActivity;
import com.sylefen.pwjar.cards.Beeper;

public class WMLBrowser extends Wmls2Java {

    /**
     * Assigns the static baseActivity, so each new instance replaces the activity that restart and
     * shutdown use for permission checks, system services and starting activities.
     */
    public WMLBrowser(BaseActivity baseActivity_) {
        baseActivity = baseActivity_;
    }

    /**
     * Deck part of the last go() URL containing ".wml#" (for a variable such as "$(VWBACK)", of the
     * URL it holds). It is shared by all callers and starts empty, so a bare "#card" sent before
     * any deck URL passes through unchanged.
     */
    private static java.lang.String lastCard = "";

    static final java.lang.String lib = "WMLBrowser";
    /**
     * libId and the short codes below are passed together to callListFunction in place of a call
     * text, each code by the method of the same name.
     */
    static final short libId = 4;
    static final short setEnv = 7;
    static final short appendVar = 25;
    static final short setEnvFromVars = 26;
    static final short setVarFromVars = 32;
    static final short getVarFromStr = 35;
    static final short setVarList = 40;

    /**
     * Must be set through the constructor before restart or shutdown is called, since both
     * dereference it.
     */
    public static BaseActivity baseActivity;

    //NetworkMedia values
    public static int MEDIA_NONE = -1;
    public static int MEDIA_PHONE_LINE = 0;
    public static int MEDIA_GPRS = 1;
    public static int MEDIA_CDMA = 2;
    public static int MEDIA_CDMA_1X = 3;
    public static int MEDIA_ETHERNET = 4;
    public static int MEDIA_WIFI = 5;
    public static int MEDIA_BLUETOOTH = 6;
    public static int MEDIA_GSM = 7;

    /**
     * Plays sounds locally for beep only; enableBeep starts false, so by default beep just
     * forwards its call.
     */
    public static Beeper beeper = new Beeper();

    static public boolean enableBeep = false;


    public static Boolean addEnv(java.lang.String pVarName, int pInt) {
        return wj.wmlsLibCallBWithoutEncode(lib + "." + "addEnv('" + pVarName + "', " + pInt + ")");
    }


    /**
     * Like setEnv(String, String), setEnvFromVars, setVarFromVars and setVarList, hands its two
     * strings to callListFunction as separate arguments rather than inside a built call text.
     */
    public static int appendVar(java.lang.String pVarList, java.lang.String pVarValList) {
        return wj.callListFunction(libId, appendVar, pVarList, pVarValList);
    }

    /**
     * The local sound, when enabled, is played first, and the library call is still made
     * afterwards; its result is what is returned.
     */
    public static java.lang.String beep(java.lang.String pType, int pIntVibrator) {
        if (enableBeep) {
            beeper.play(pType, pIntVibrator);
        }

        return wj.wmlsLibCallSWithoutEncode(lib + "." + "beep('" + pType + "', " + pIntVibrator + ")");
    }

    public static java.lang.String clearCacheWithTag(java.lang.String pSsidTag) {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "clearCacheWithTag('" + pSsidTag + "')");
    }

    /**
     * Sends a "beep" call with two bare numbers, for example 440.0 and 200 give
     * "WMLBrowser.beep(440.0, 200)", and never plays through beeper whatever enableBeep holds.
     */
    public static java.lang.String customBeep(double pHerts, int pLength) {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "beep(" + pHerts + ", " + pLength + ")");
    }

    public static java.lang.String defrag() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "defrag()");
    }

    public static int deleteContext(java.lang.String pAppName) {
        return wj.wmlsLibCallIWithoutEncode(lib + "." + "deleteContext('" + pAppName + "')");
    }

    public static int dial(java.lang.String pWhere) {
        return wj.wmlsLibCallIWithoutEncode(lib + "." + "dial('" + pWhere + "')");
    }

    public static java.lang.String dialUp() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "dialUp()");
    }

    public static int getConStatus() {
        return wj.wmlsLibCallIWithoutEncode(lib + "." + "getConStatus()");
    }

    public static java.lang.String getCurrentCard() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "getCurrentCard()");
    }

    public static java.lang.String getFirstVarName() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "getFirstVarName()");
    }

    public static java.lang.String getNextVarName() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "getNextVarName()");
    }

    public static java.lang.String getPrevVarName() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "getPrevVarName()");
    }

    public static int getSignalNoise() {
        return wj.wmlsLibCallIWithoutEncode(lib + "." + "getSignalNoise()");
    }

    public static int getSignalStrength() {
        return wj.wmlsLibCallIWithoutEncode(lib + "." + "getSignalStrength()");
    }

    /**
     * Goes through the scripted getVar call with the Ex call method, whereas getVar below asks
     * getVarWithEncode directly.
     */
    public static java.lang.String getVarOriginalWay(java.lang.String pVarName) {
        return wj.wmlsLibCallSEx(lib + "." + "getVar('" + pVarName + "')");
    }

    public static java.lang.String getVar(java.lang.String pVarName) {
        return wj.getVarWithEncode(pVarName);
    }

    public static java.lang.String getVarFromEnv(java.lang.String pEnvName, java.lang.String pEnvVarName) {
        return wj.wmlsLibCallSEx(lib + "." + "getVarFromEnv('" + pEnvName + "', '" + pEnvVarName + "')");
    }

    public static java.lang.String getVarFromStr(java.lang.String pInVar, java.lang.String pVarName) {
        return wj.wmlsLibCallSEx(lib + "." + "getVarFromStr('" + pInVar + "', '" + pVarName + "')");
    }

    public static java.lang.String getVarFromVar(java.lang.String pEnvName, java.lang.String pEnvVarName) {
        return wj.wmlsLibCallSEx(lib + "." + "getVarFromVar('" + pEnvName + "', '" + pEnvVarName + "')");
    }

    /**
     * Returns the URL with variables substituted, not the result of the library call.
     */
    public static java.lang.String go(java.lang.String pUrl) {

        // A bare "#card" reference is resolved against the last deck that was navigated to
        if (!pUrl.isEmpty()) {
            // An empty pUrl skips both branches, so it is sent as is and lastCard stays unchanged.
            if (pUrl.charAt(0) == '#') {
                pUrl = lastCard + pUrl;
            } else if (pUrl.contains(".wml#")) {
                // The deck part is everything before the first '#', for example "menu.wml#main"
                // stores "menu.wml", and a later go("#help") is sent as "menu.wml#help".
                int ind = pUrl.indexOf('#');
                if (ind > 0) {
                    lastCard = pUrl.substring(0, (ind));
                }
            }
        }

        // The argument is built with Str rather than wrapped in single quotes, and the returned
        // value is discarded.
        wj.wmlsLibCallSWithoutEncode(lib + "." + "go(" + Str(pUrl) + ")");
        // The returned URL has variables substituted and is also kept in urlToGo; lastCard stores
        // the unsubstituted deck part, or, when pUrl is a variable, the deck of the URL it holds.
        urlToGo = wj.substVarHRef(pUrl);
        // For example pUrl "$(VWBACK)" holding "list.wml#top" skips the branch above because pUrl
        // itself has no ".wml#", and here lastCard becomes "list.wml".
        if (pUrl.startsWith("$") && !pUrl.contains(".wml#") && urlToGo.contains(".wml#")) {
            lastCard = urlToGo.substring(0, urlToGo.indexOf('#'));
        }
        return urlToGo;
    }

    /**
     * Does not touch lastCard, so a later bare "#card" in go still resolves against the deck last
     * passed to go; pIsGet is written through bool.
     */
    public static java.lang.String goExt(java.lang.String pUrl, java.lang.String pCallback, boolean pIsGet) {
        wj.wmlsLibCallSWithoutEncode(lib + "." + "goExt('" + pUrl + "', '" + pCallback + "', " + bool(pIsGet) + ")");
        return urlToGo = wj.substVarHRef(pUrl);
    }

    public static java.lang.String hangUp() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "hangUp()");
    }

    public static java.lang.String importAppTables() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "importAppTables()");
    }

    public static int installApp(java.lang.String pBasename) {
        return wj.wmlsLibCallIWithoutEncode(lib + "." + "installApp('" + pBasename + "')");
    }

    public static boolean isConnected() {
        return wj.wmlsLibCallBWithoutEncode(lib + "." + "isConnected()");
    }

    public static boolean isDocked() {
        return wj.wmlsLibCallBWithoutEncode(lib + "." + "isDocked()");
    }

    public static java.lang.String newContext() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "newContext()");
    }

    public static int persist() {
        return wj.wmlsLibCallIWithoutEncode(lib + "." + "persist()");
    }

    public static java.lang.String pin2Pin() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "pin2Pin()");
    }

    /**
     * prev and refresh always throw; nothing is sent to the library.
     */
    public static java.lang.String prev() {
        throw new nonPortedFeaturePleaseCallSupport(lib + "." + "prev()");
    }


    public static java.lang.String refresh() {
        throw new nonPortedFeaturePleaseCallSupport(lib + "." + "refresh()");
    }

    public static java.lang.String removeAllFiles() {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "removeAllFiles()");
    }

    /**
     * Reboots the device only when the CANREBOOT variable is non-empty and the REBOOT permission
     * is granted; the permission is checked only once the variable is set.
     */
    public static java.lang.String restart() {
        if (!getVar("CANREBOOT").isEmpty() && ContextCompat.checkSelfPermission(baseActivity, "android.permission.REBOOT") == PackageManager.PERMISSION_GRANTED) {
            PowerManager pm = (PowerManager) baseActivity.getSystemService(Context.POWER_SERVICE);
            pm.reboot(null);
        } else {

            // Otherwise the scripted restart call is posted to the browser thread and this method
            // returns "" at once without waiting for that call.
            baseActivity.runOnBrowserThread(new Runnable() {
                @Override
                public void run() {
                    wj.wmlsLibCallSWithoutEncode(lib + "." + "restart()");
                }
            });

        }
        return "";
    }


    public static boolean setEnv(java.lang.String pVarName, java.lang.String pVarValue) {

        // The result of callListFunction is ignored, so this overload reports true in every case.
        wj.callListFunction(libId, setEnv, pVarName, pVarValue);

        return true;
    }

    public static boolean setEnv(java.lang.String pVarName, int pInt) {
        // The numeric overloads report true only when the returned text equals exactly "true".
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "setEnv('" + pVarName + "', " + pInt + ")").equals("true");
    }

    public static boolean setEnv(java.lang.String pVarName, double pFloat) {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "setEnv('" + pVarName + "', " + pFloat + ")").equals("true");
    }

    public static int setEnvFromVars(java.lang.String pEnvName, java.lang.String pVarList) {
        return wj.callListFunction(libId, setEnvFromVars, pEnvName, pVarList);
    }

    public static java.lang.String setPostfield(java.lang.String pVarName, java.lang.String pPostfield) {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "setPostfield('" + pVarName + "', '" + pPostfield + "')");
    }

    public static boolean setVarWithPinter(java.lang.String pVarName, java.lang.String pVarValue) {
        // The string overload uses the Ex call method, while the int and double overloads below
        // use the WithoutEncode one.
        return wj.wmlsLibCallSEx(lib + "." + "setVar('" + pVarName + "', '" + pVarValue + "')").equals("true");
    }

    public static boolean setVarWithPinter(java.lang.String pVarName, int pInt) {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "setVar('" + pVarName + "', " + pInt + ")").equals("true");
    }

    public static boolean setVarWithPinter(java.lang.String pVarName, double pFloat) {
        return wj.wmlsLibCallSWithoutEncode(lib + "." + "setVar('" + pVarName + "', " + pFloat + ")").equals("true");
    }

    /**
     * These overloads delegate to wj.setVar instead of building a call text.
     */
    public static boolean setVar(java.lang.String pVarName, java.lang.String pVarValue) {
        return wj.setVar(pVarName, pVarValue);
    }

    public static boolean setVar(java.lang.String pVarName, int pInt) {
        return wj.setVar(pVarName, pInt);
    }

    public static boolean setVar(java.lang.String pVarName, double pFloat) {
        return wj.setVar(pVarName, pFloat);
    }

    public static int setVarFromVars(java.lang.String pVarRName, java.lang.String pVarNames) {
        return wj.callListFunction(libId, setVarFromVars, pVarRName, pVarNames);
    }

    public static int setVarList(java.lang.String pVarList, java.lang.String pVarValList) {
        return wj.callListFunction(libId, setVarList, pVarList, pVarValList);
    }

    public static int setVarsFromEnv(java.lang.String pEnvVarName) {
        return wj.wmlsLibCallIEx(lib + "." + "setVarsFromEnv('" + pEnvVarName + "')");
    }

    public static int setVarsFromVar(java.lang.String pVarVarName) {
        return wj.wmlsLibCallIEx(lib + "." + "setVarsFromVar('" + pVarVarName + "')");
    }

    public static java.lang.String shutdown() {
        // Requests shutdown only when CANSHUTDOWN is non-empty and the SHUTDOWN permission is
        // granted; otherwise it throws, so "" is returned only after the intent has been started.
        if (!getVar("CANSHUTDOWN").isEmpty() && ContextCompat.checkSelfPermission(baseActivity, "android.permission.SHUTDOWN") == PackageManager.PERMISSION_GRANTED) {
            Intent shutDownIntent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
            // KEY_CONFIRM set to false asks the system to shut down without showing a confirmation
            // prompt.
            shutDownIntent.putExtra("android.intent.extra.KEY_CONFIRM", false);
            // setFlags replaces every flag already set, so it has to come before addFlags or
            // NEW_TASK would be lost.
            shutDownIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            shutDownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            baseActivity.startActivity(shutDownIntent);
        } else {
            throw new nonPortedFeaturePleaseCallSupport(lib + "." + "shutdown()");
        }
        return "";
    }

    public static java.lang.String substVar(java.lang.String pStr, java.lang.String pVarName) {
        return wj.wmlsLibCallSEx(lib + "." + "substVar('" + pStr + "', '" + pVarName + "')");
    }


    public static int teleLoad(java.lang.String pTelNum, java.lang.String pExt, int pInt) {
        throw new nonPortedFeaturePleaseCallSupport(lib + "." + "teleLoad('" + pTelNum + "', '" + pExt + "', " + pInt + ")");
    }

    /**
     * Blocks the caller until the separate thread has finished the call, then returns its integer
     * result.
     */
    public static int transact(java.lang.String pUrl) {
        return WMLBrowserThread.otherThreadSyncMethod("transact", pUrl);
    }

    public static int transactFile(java.lang.String pFileName) {
        return WMLBrowserThread.otherThreadSyncMethod("transactFile", pFileName);
    }

    public static int transactFromFile(java.lang.String pFileName) {
        return WMLBrowserThread.otherThreadSyncMethod("transactFromFile", pFileName);
    }

    public static int uploadFiles() {
        throw new nonPortedFeaturePleaseCallSupport(lib + "." + "upLoad()");
    }

    /**
     * Numeric arguments go into the call text bare, for example 1 gives
     * "WMLBrowser.enableEventCapture(1)".
     */
    static public int enableEventCapture(int pInt) {
        return wj.wmlsLibCallIEx(lib + "." + "enableEventCapture(" + pInt + ")");
    }

    static public int getSignalInfo(int pNetworkMedia, int pSignalType) {
        return wj.wmlsLibCallIEx(lib + "." + "getSignalInfo(" + pNetworkMedia + ", " + pSignalType + ")");
    }

    /**
     * Unlike most methods here, the arguments are inserted without quotes, so the caller's text
     * appears in the call as written, for example "a=1" gives "WMLBrowser.setPostQuery(a=1)" for
     * setPostQuery.
     */
    static public java.lang.String setHeaderField(java.lang.String fieldName, java.lang.String fieldValue) {
        return wj.wmlsLibCallSEx(lib + "." + "setHeaderField(" + fieldName + ", " + fieldValue + ")");
    }

    static public java.lang.String setPostQuery(java.lang.String query) {
        return wj.wmlsLibCallSEx(lib + "." + "setPostQuery(" + query + ")");
    }


    /**
     * Returns the boxed Boolean from wmlsLibCallBEx rather than a primitive.
     */
    static public Boolean checkForEvent() {
        return wj.wmlsLibCallBEx(lib + "." + "checkForEvent()");
    }
}
