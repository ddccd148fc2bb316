/*
 * Connects Java callers to a native WMLScript runtime through one shared Wmls2JavaNative instance.
 * Callers build script command text, and the wrappers handle it in one of two ways. The
 * WithoutEncode methods pass it on as a Java String. The Ex methods and the variable helpers
 * convert it to bytes with Util.encodeString2C and decode byte results with
 * Util.encodeStringFromC. Instance wrappers are reached through the static wj, which the
 * constructor sets, so a Wmls2Java or a subclass such as XML must be built before any code uses
 * wj. Static helpers cover WMLScript invalid values, quoting and booleans, and goToApplication
 * switches the current application and picks its start URL from browser variables.
 */
package com.renmevik.wmlsjava;

import android.widget.EditText;

import com.sylefen.pwhal.common.util.Util;
import com.sylefen.pwjar.cards.ConstantsPwjar;

import java.util.Locale;

import timber.log.Timber;

// wmls2Java = wmlscript to java

public class Wmls2Java {

    static final boolean debug = false;
    public static final int invalid =-1;
    /**
     * One native bridge shared by every instance and static method, created when the class
     * initialises; its native methods must be linked to a loaded library before the first call, or
     * the JVM throws UnsatisfiedLinkError.
     */
    private static ConstantsPwjar.Wmls2JavaNative wmls2JavaNative= new Wmls2JavaNative();
    public static boolean isToPrintClient=false;
    /**
     * The invalid string is null; isvalid(String) also treats the literal text invalid as invalid.
     */
    public static final java.lang.String sinvalid=null;

    public static boolean _b_=false;
    public static java.lang.String _s_="";
    public static double _f_=0;
    public static int _n_=0;
    public static Wmls2Java wj;
    static java.lang.String urlToGo;


    /**
     * Each construction overwrites wj, so the most recently built instance, including any XML,
     * serves every static caller of wj and theWJ.
     */
    public Wmls2Java() {
        wj=this;
    }

    public static Wmls2Java theWJ(){return wj;}

    /**
     * Quotes s for a '...' argument of a script call. Backslashes are doubled before quotes are
     * escaped, so the backslash added for a quote is not doubled again: a'b\c becomes a\'b\\c.
     * String.valueOf turns null into the text null.
     */
    static java.lang.String wmlsString(java.lang.String s) {
        return java.lang.String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'");
    }


    /**
     * The Lib variants pick the native function by numeric library and function ids and send
     * cmdLine unencoded; each call is logged before it runs.
     */
    public java.lang.String callStringLibWithoutEncode(short libId, short funcId, java.lang.String cmdLine) {
        printLog("callStringLibWithoutEncode-> " + cmdLine);
        return wmls2JavaNative.callStringLibWithoutEncode( libId,  funcId, cmdLine);
    }
    public java.lang.String  wmlsLibCallSWithoutEncode(java.lang.String cmdLine )  {
        printLog("wmlsLibCallSWithoutEncode-> " + cmdLine);
        return wmls2JavaNative.callStringWithoutEncode(cmdLine );
    }

    public java.lang.String wmlsLibCallSEx(java.lang.String cmdLine) {
        // This is an encoded round trip: the command goes to native as bytes and the byte result
        // is decoded back, unlike the WithoutEncode wrappers, which pass Java strings.
        byte[] newCmd2 = Util.encodeString2C(cmdLine);
        byte[] encodedResult = wmls2JavaNative.wmlsLibCallS(newCmd2);
        java.lang.String ret= Util.encodeStringFromC(encodedResult);
        // results are only logged for getVar calls
        if (cmdLine.contains("getVar"))
            printLog("wmlsLibCallSEx-> " + cmdLine+"  =  "+ret );
        else  printLog("wmlsLibCallSEx-> " + cmdLine );
        return ret;
    }

    public int callIntLibWithoutEncode(short libId, short funcId, java.lang.String cmdLine) {
        printLog("callIntLibWithoutEncode-> " + cmdLine);
        return wmls2JavaNative.callIntLibWithoutEncode(libId, funcId, cmdLine);
    }
    public int  wmlsLibCallIWithoutEncode(java.lang.String cmdLine )  {
        printLog("wmlsLibCallIWithoutEncode-> " + cmdLine);
        return wmls2JavaNative.callIntWithoutEncode(cmdLine );
    }

    public int wmlsLibCallIEx(java.lang.String cmdLine) {
        // Commands containing Tick are not logged, and every other command is logged without a
        // prefix; the native call runs either way.
        if(!cmdLine.contains("Tick"))
        {
            printLog(""+ cmdLine);
        }
        byte[] newCmd2 = Util.encodeString2C(cmdLine);
        int ret= wmls2JavaNative.wmlsLibCallI(newCmd2);
        return ret;
    }

    public boolean callBooleanLibWithoutEncode(short libId, short funcId, java.lang.String cmdLine){
        printLog("callBooleanLibWithoutEncode-> " + cmdLine);
        return wmls2JavaNative.callBooleanLibWithoutEncode(libId, funcId, cmdLine);
    }
    public boolean  wmlsLibCallBWithoutEncode(java.lang.String cmdLine )  {
        printLog("wmlsLibCallBWithoutEncode-> " + cmdLine);
        return wmls2JavaNative.callBooleanWithoutEncode(cmdLine );
    }

    public boolean wmlsLibCallBEx(java.lang.String cmdLine) {
        printLog("wmlsLibCallBEx-> " + cmdLine);
        byte[] newCmd2 = Util.encodeString2C(cmdLine);
        boolean ret= wmls2JavaNative.wmlsLibCallB(newCmd2);
        return ret;
    }

    public double wmlsLibCallFWithoutEncode(short libId, short funcId, java.lang.String cmdLine) {
        printLog("wmlsLibCallFWithoutEncode-> " + cmdLine);
        return wmls2JavaNative.callFloatLibWithoutEncode(libId, funcId, cmdLine);
    }

    public static void callShowURLEx(java.lang.String hRef) {
        printLog("callShowURLEx-> " + hRef);
        wmls2JavaNative.callShowURLEx(hRef);
    }

    public double  wmlsLibCallFWithoutEncode(java.lang.String cmdLine )  {
        printLog("wmlsLibCallFWithoutEncode-> " + cmdLine);
        return wmls2JavaNative.callFloatWithoutEncode(cmdLine );
    }

    public double wmlsLibCallFEx(java.lang.String cmdLine) {
        printLog(""+cmdLine);
        byte[] newCmd2 = Util.encodeString2C(cmdLine);
        double ret= wmls2JavaNative.wmlsLibCallF(newCmd2);
        return ret;
    }

    /**
     * Changes only the native current application; the Java-side currentApp is updated separately,
     * by goToApplication or setCurrentApp.
     */
    public static java.lang.String setCurrentApplicationEX(java.lang.String appName) {
        byte[] newCmd2 = Util.encodeString2C(appName);
        byte[] encodedResult = wmls2JavaNative.setCurrentApplication(newCmd2);
        java.lang.String ret= Util.encodeStringFromC(encodedResult);
        return ret;
    }
    public static int setInputAttribs(
                 EditText et,
                 int     row,
                 java.lang.String strName,
                 java.lang.String strValue,
                 java.lang.String strFormat,
                 java.lang.String strType,
                 java.lang.String strAlign,
                 java.lang.String strMaxLen,
                 java.lang.String strSize,
                 java.lang.String strFiller,
                 java.lang.String strLiterals,
                 java.lang.String strAutoTab,
                 java.lang.String strEmptyOk,
                 java.lang.String strFullFormat,
                 java.lang.String strValidate) {
    //NO ENCODING NEEDED
        if( strFullFormat.isEmpty()){
            strFullFormat = "false";
        }
        if( strValidate.isEmpty()){
            strValidate = "false";
        }

        int ret = wmls2JavaNative.setInputAttribs(
            row,
            strName,
            strValue,
            strFormat,
            strType,
            strAlign,
            strMaxLen,
            strSize,
            strFiller,
            strLiterals,
            strAutoTab,
            strEmptyOk,
            strFullFormat,
            strValidate
        );

        // Reads the row's value back after the attributes are applied, so the EditText shows what
        // the native side holds for that row, not strValue as passed.
        java.lang.String text = wmls2JavaNative.getInputValue(row);
        et.setText(text);

        return ret;
    }

    /**
     * Also the fallback application that goToApplication switches to when another application has
     * no start URL.
     */
    static java.lang.String currentApp="POSWEB";
    public static java.lang.String getCurrentApp() {return currentApp;}
    public static void setCurrentApp(java.lang.String newCurrentApp) { currentApp = newCurrentApp; }

    /**
     *
     * These static methods makes the MAM code a more straight interpretation of the original...
    * */
    public static java.lang.String toinvalid(int value){
        // The argument is ignored; every int maps to the null invalid string.
        return sinvalid;
    }
    public static boolean isvalid(java.lang.String obj){
        return (obj!=null) && !obj.equals("invalid");
    }
    /**
     * Delegates to the Array's own check; a null array throws NullPointerException.
     */
    public static boolean isvalid(Array array){ return  array.isvalid(); }
    public static boolean isvalid(int obj){
        // Only -1 counts as invalid; every other int, including 0 and other negatives, is valid.
        return obj!=invalid;
    }
    public static java.lang.String bool(boolean b){
        return  b?"true":"false";
    }
    /**
     * For example, abc becomes 'abc', while it's becomes "it's", so the inner single quote cannot
     * end the literal; a null str throws NullPointerException.
     */
    public static java.lang.String Str(java.lang.String str){
        //  If The String has ' single quotes we use double quotes...
        if( str.indexOf('\'')>=0 ){
            return '"'+str+'"';
        }
        else {
            return '\''+str+'\'';
        }
    }
    public static java.lang.String getUrlToGo(){return urlToGo;}


    public static java.lang.String goToURL(java.lang.String packageName, java.lang.String url){
            java.lang.String ret="";

            // A null url returns the empty string without calling goToUrl; any other url,
            // including an empty one, is passed on.
            if( url != null ){
                ret = GoToUrlKt.goToUrl(packageName, url);
            }
            return ret;
        };

    /**
     * Switches to the application named by a URI of the form
     * "pwmam://" applicationName ("?" applicationData).
     * @param uri URI of the application and possibly data for it
     * @return the start URL of the application, or null if the URI has another scheme
     */
    public static java.lang.String goToApplication(java.lang.String uri){
        // uri must be non-null.
        if( !uri.startsWith("pwmam://") ){
            return null;
        }
        else {
            java.lang.String appData="";
            int firstQm = uri.indexOf('?');
            if( firstQm<0) firstQm=uri.length();
            else {
                appData=uri.substring(firstQm+1); // skip the first ?
            }
            java.lang.String appName = uri.substring(8,firstQm);
            // The previous name must be read before setCurrentApplicationEX switches, so that it
            // can be stored in MAMPrevApp.
            java.lang.String prevApp= wmls2JavaNative.getCurrentApplicationName();
            setCurrentApplicationEX(appName);
            WMLBrowser.setVar("MAMPrevApp",prevApp);
            WMLBrowser.setVar("MAMData",appData);
            currentApp=appName;
            // VWRESUME takes precedence over VWGO, and both are read after the switch and the two
            // setVar calls.
            java.lang.String url= WMLBrowser.getVar("VWRESUME");
            if( url.length()==0){
                url= WMLBrowser.getVar("VWGO");
                // The POSWEB check ends the recursion: if POSWEB itself has neither variable set,
                // its empty URL is returned.
                if( url.length()==0 && !appName.equals("POSWEB")){
                    // No start URL: fall back to the default application
                    return goToApplication("pwmam://POSWEB");
                }
            }
            return url;
        }
    }


    public java.lang.String substVarHRef(java.lang.String str){
        return wmls2JavaNative.substVarHRef(str);
    }


    public static long forceSetInputVar( int nRow,java.lang.String strValue) {
        return wmls2JavaNative.forceSetInputVar(nRow, strValue);
    }
    public static int processKey(int nRow,int nKey,int l) {
        return wmls2JavaNative.processKey(nRow, nKey, l);
    }
    public static int resetPageSettings() {return wmls2JavaNative.resetPageSettings();}
    public static java.lang.String getInputValue(int nRow){
        return wmls2JavaNative.getInputValue(nRow);
    }


    public static boolean setVarWithoutEncode(java.lang.String varName, java.lang.String strValue) {
        return wmls2JavaNative.setVarWithoutEncode(varName, strValue);
    }

    /**
     * Both name and value are encoded to bytes, unlike setVarWithoutEncode and the numeric setVar
     * overloads.
     */
    public static boolean setVarWithEncode(java.lang.String varName, java.lang.String strValue){
        byte[] encodedVarname = Util.encodeString2C(varName);
        byte[] encodedValue = Util.encodeString2C(strValue);
        return  wmls2JavaNative.setVarWithEncode(encodedVarname, encodedValue);
    }
    public static boolean setVar(java.lang.String varName, java.lang.String value){
        return  setVarWithEncode(varName, value);
    }
    public static boolean setVar(java.lang.String varName, int value){
        // Numbers go through the unencoded path as plain decimal text, so 42 is sent as 42.
        java.lang.String sValue=""+value;
        return  wmls2JavaNative.setVarWithoutEncode(varName, sValue);
    }
    public static boolean setVar(java.lang.String varName, double value){
        // Locale.US keeps the decimal separator a dot whatever the device locale, and six decimals
        // are always written, so 2.5 is sent as 2.500000 and 1.0/3 as 0.333333.
        java.lang.String sValue= java.lang.String.format(Locale.US,"%.6f",value);
        return  wmls2JavaNative.setVarWithoutEncode(varName, sValue);
    }
    public static java.lang.String getVarWithEncode(java.lang.String varName){ 
        byte[] encodedVarNaME = Util.encodeString2C(varName);
        byte[] varContent = wmls2JavaNative.getVarWithEncode(encodedVarNaME);
        java.lang.String sVarContent= Util.encodeStringFromC(varContent);

        // Every encoded read is logged together with its value.
        printLog("getVarWiEncode-> getVar('" + varName + "')-> ="+sVarContent);

        return sVarContent;

    }


    private static void printLog( java.lang.String log) {
        // All wrapper logging goes through here at Timber's verbose level.
        Timber.v(log);
    }

    public int callListFunction(short lib , short function, java.lang.String str1, java.lang.String str2) {
        // Both string arguments are encoded before the native call; lib and function select the
        // routine.
        byte[] encodedParam1 = Util.encodeString2C(str1);
        byte[] encodedParam2 = Util.encodeString2C(str2);
        return wmls2JavaNative.callListFunction(lib, function, encodedParam1,encodedParam2);
    }
}
