// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of Wmls2JavaNative (the WMLScript runtime).
package prdposwebandroid;

import com.renmevik.wmlsjava.Wmls2JavaNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = Wmls2JavaNative.class, isInAndroidSdk = false)
public class ShadowWmls2JavaNative {

    private static PwEngine e() {
        return PwEngine.get();
    }

    @Implementation
    public int resetPageSettings() {
        return e().resetPageSettings();
    }

    @Implementation
    public String callStringLibWithoutEncode(short libId, short funcId, String cmdLine) {
        return e().asString(e().call(libId, funcId, cmdLine));
    }

    @Implementation
    public String callStringWithoutEncode(String cmdLine) {
        return e().asString(e().call(cmdLine));
    }

    @Implementation
    public byte[] wmlsLibCallS(byte[] cmdLine) {
        return PwEngine.toC(e().asString(e().call(PwEngine.fromC(cmdLine))));
    }

    @Implementation
    public int callIntLibWithoutEncode(short libId, short funcId, String cmdLine) {
        return e().asInt(e().call(libId, funcId, cmdLine));
    }

    @Implementation
    public int callIntWithoutEncode(String cmdLine) {
        return e().asInt(e().call(cmdLine));
    }

    @Implementation
    public int wmlsLibCallI(byte[] cmdLine) {
        return e().asInt(e().call(PwEngine.fromC(cmdLine)));
    }

    @Implementation
    public boolean callBooleanLibWithoutEncode(short libId, short funcId, String cmdLine) {
        return e().asBoolean(e().call(libId, funcId, cmdLine));
    }

    @Implementation
    public boolean callBooleanWithoutEncode(String cmdLine) {
        return e().asBoolean(e().call(cmdLine));
    }

    @Implementation
    public boolean wmlsLibCallB(byte[] cmdLine) {
        return e().asBoolean(e().call(PwEngine.fromC(cmdLine)));
    }

    @Implementation
    public double callFloatLibWithoutEncode(short libId, short funcId, String cmdLine) {
        return e().asDouble(e().call(libId, funcId, cmdLine));
    }

    @Implementation
    public double callFloatWithoutEncode(String cmdLine) {
        return e().asDouble(e().call(cmdLine));
    }

    @Implementation
    public double wmlsLibCallF(byte[] cmdLine) {
        return e().asDouble(e().call(PwEngine.fromC(cmdLine)));
    }

    @Implementation
    public String setCurrentApplicationWithoutEncode(String appName) {
        return e().setCurrentApplication(appName);
    }

    @Implementation
    public byte[] setCurrentApplication(byte[] appName) {
        return PwEngine.toC(e().setCurrentApplication(PwEngine.fromC(appName)));
    }

    @Implementation
    public String getCurrentApplicationName() {
        return e().getCurrentApplicationName();
    }

    /**
     * In this stub only row, name, value, format, type and maxLen reach PwEngine, and align, size,
     * filler, literals, autoTab, emptyOk, fullFormat and validate are ignored.
     */
    @Implementation
    public int setInputAttribs(int row, String name, String value, String format, String type, String align,
                               String maxLen, String size, String filler, String literals, String autoTab,
                               String emptyOk, String fullFormat, String validate) {
        return e().setInputAttribs(row, name, value, format, type, maxLen);
    }

    @Implementation
    public int setInputValue(int row, String content) {
        return e().setInputValue(row, content);
    }

    @Implementation
    public int forceInputValue(int row) {
        return e().forceInputValue(row);
    }

    @Implementation
    public boolean isStringInFormat(int row, String format) {
        return e().isStringInFormat(row, format);
    }

    @Implementation
    public String getInputValue(int row) {
        return e().getInputValue(row);
    }

    @Implementation
    public boolean setVarWithoutEncode(String varName, String value) {
        return e().setScriptVar(varName, value);
    }

    @Implementation
    public boolean setVarWithEncode(byte[] varName, byte[] value) {
        return e().setScriptVar(PwEngine.fromC(varName), PwEngine.fromC(value));
    }

    @Implementation
    public byte[] getVarWithEncode(byte[] varName) {
        return PwEngine.toC(e().getVar(PwEngine.fromC(varName)));
    }

    @Implementation
    public void callShowURLEx(String strUrl) {
        e().showUrl(strUrl);
    }

    @Implementation
    public String substVarHRef(String strHRef) {
        return e().resolveUrl(strHRef);
    }

    /**
     * This stub ignores swmlLine and substitutes variables in strHRef alone.
     */
    @Implementation
    public String substVarEx(String strHRef, String swmlLine) {
        return e().subst(strHRef);
    }

    @Implementation
    public long forceSetInputVar(int row, String strValue) {
        return e().forceSetInputVar(row, strValue);
    }

    @Implementation
    public int processKey(int row, int nKey, int l) {
        return e().processKey(row, nKey, l);
    }

    /**
     * This stub has PwEngine turn the numeric library and function ids into names, then passes
     * both decoded arguments as a two-item list.
     */
    @Implementation
    public int callListFunction(short lib, short function, byte[] encodedArg1, byte[] encodedArg2) {
        List<Object> args = new ArrayList<>();
        args.add(PwEngine.fromC(encodedArg1));
        args.add(PwEngine.fromC(encodedArg2));
        return e().asInt(e().call(PwEngine.libName(lib), PwEngine.funcName(lib, function), args));
    }
}
