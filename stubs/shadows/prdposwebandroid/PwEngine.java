// Stand-in for the native browser engine libprdposwebandroid: the Java logic that the Shadow* classes of this folder serve the project's native methods with.
package prdposwebandroid;

import android.os.Handler;
import android.os.Looper;

import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * One engine per process, as the native library is. It keeps the objects handed to it by setJavaObj,
 * one store for variables and env, the input rows of the shown card and the timers it started, and
 * answers the command strings of the WMLScript libraries.
 */
public final class PwEngine {

    public static final String SETTINGS_FILE = "posweb_settings.txt";
    public static final String PWJAR_PACKAGE = "com.sylefen.pwjar";
    static final String VERSION = "1.0";
    static final String START_FUNC = "INICIALIZANDO_BROWSER";
    static final int INVALID = Wmls2Java.invalid;

    private static final PwEngine engine = new PwEngine();

    public static PwEngine get() {
        return engine;
    }

    private final Map<String, Object> javaObjs = new ConcurrentHashMap<>();
    private final Map<String, String> vars = new ConcurrentHashMap<>();
    // Names set as variables (WMLBrowser.setVar, input rows, nativeSetVar) and as env (setEnv, the
    // settings): WMLBrowser.newContext drops the variables and keeps the env.
    private final java.util.Set<String> varNamesSet = ConcurrentHashMap.newKeySet();
    private final java.util.Set<String> envNames = ConcurrentHashMap.newKeySet();
    private final Map<Integer, InputRow> rows = new ConcurrentHashMap<>();
    private final Map<Integer, String> timers = new ConcurrentHashMap<>();
    private int nextTimerId = 1;
    private final Random random = new Random();
    private String baseDir = "";
    private String currentUrl = "";
    private String currentApp = "POSWEB";
    private String pendingGo;
    private List<String> varNames = new ArrayList<>();
    private int varNamePos = -1;

    // ---------------------------------------------------------------- registry

    public void setJavaObj(String name, Object obj) {
        if (name != null && obj != null) javaObjs.put(name, obj);
    }

    public void setJavaObj(Object obj) {
        if (obj != null) javaObjs.put(obj.getClass().getSimpleName(), obj);
    }

    public Object getJavaObj(String name) {
        return javaObjs.get(name);
    }

    /** Calls a method of a registered object, as JNI does; gives null when the object or method is absent. */
    Object callJava(String objName, String method, Object... args) {
        Object target = javaObjs.get(objName);
        return target == null ? null : invoke(target, method, args);
    }

    static Object invoke(Object target, String method, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        Timber.e(e, "engine: %s.%s failed", c.getSimpleName(), method);
                        return null;
                    }
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- variables

    public String getVar(String name) {
        if (name == null) return "";
        String v = vars.get(name);
        return v == null ? "" : v;
    }

    public boolean setVar(String name, String value) {
        if (name == null || name.isEmpty()) return false;
        if (value == null || value.isEmpty()) vars.remove(name);
        else vars.put(name, value);
        if (name.equals("set_clock") && value != null) setClock(value);
        if (name.matches("VW(EN)?AL(URL)?\\d")) setAlarm(name.charAt(name.length() - 1) - '0');
        return true;
    }

    /** set_clock (yyyyMMddHHmmss) sets the terminal's clock: System's date and time run on from it, and the alarms count to it. */
    private long clockOffset;

    /**
     * The terminal's clock runs on the main looper's time, as its timers (and the alarms) do. When that
     * time starts again (Robolectric does so for each test), the clock goes on from the real time.
     */
    private long boot = System.currentTimeMillis() - android.os.SystemClock.uptimeMillis();
    private long lastUptime;

    private synchronized long now() {
        long up = android.os.SystemClock.uptimeMillis();
        if (up < lastUptime) boot = System.currentTimeMillis() - up;
        lastUptime = up;
        return boot + up;
    }

    private void setClock(String value) {
        try {
            clockOffset = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(value).getTime() - now();
            for (int n = 0; n <= 9; n++) setAlarm(n);
        } catch (java.text.ParseException e) {
            // a value that is no date leaves the clock as it is
        }
    }

    /**
     * WMLBrowser.setVar/setEnv from the scripts: the value is substituted as it is stored, so
     * setEnv("WASimMoneda", "$(PMSCURR)") keeps the currency symbol and "$$PUIDLE" keeps "$PUIDLE".
     */
    public boolean setScriptVar(String name, String value) {
        markVar(name);
        return setVar(name, subst(value));
    }

    public boolean setScriptEnv(String name, String value) {
        markEnv(name);
        return setVar(name, subst(value));
    }

    /** A name set as a variable; one that is also env stays env. */
    public void markVar(String name) {
        if (name != null && !envNames.contains(name)) varNamesSet.add(name);
    }

    public void markEnv(String name) {
        if (name == null) return;
        envNames.add(name);
        varNamesSet.remove(name);
    }

    /** WMLBrowser.newContext: the variables go, the env stays. */
    void newContext() {
        for (String name : varNamesSet) vars.remove(name);
        varNamesSet.clear();
    }

    /** WML substitution: $name, $(name), $(name:e|u|n) and $$ for a literal $. */
    public String subst(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c != '$' || i + 1 >= s.length()) {
                out.append(c);
                i++;
                continue;
            }
            char n = s.charAt(i + 1);
            if (n == '$') {
                out.append('$');
                i += 2;
            } else if (n == '(') {
                int end = s.indexOf(')', i + 2);
                if (end < 0) {
                    out.append(s.substring(i));
                    break;
                }
                String name = s.substring(i + 2, end);
                String conv = "";
                int colon = name.indexOf(':');
                if (colon >= 0) {
                    conv = name.substring(colon + 1).toLowerCase(Locale.ROOT);
                    name = name.substring(0, colon);
                }
                String v = getVar(name.trim());
                if (conv.startsWith("e")) v = escape(v);
                else if (conv.startsWith("u")) v = unescape(v);
                out.append(v);
                i = end + 1;
            } else if (Character.isLetter(n) || n == '_') {
                int end = i + 1;
                while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_')) end++;
                out.append(getVar(s.substring(i + 1, end)));
                i = end;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /**
     * A URL after substitution: a result that still starts with '$' names a variable that holds the
     * URL (e.g. VWBACK="$$PUIDLE" gives "$PUIDLE", then PUIDLE's URL), so it is substituted again.
     */
    public String resolveUrl(String url) {
        String next = subst(url);
        for (int i = 0; i < 4 && next.startsWith("$") && !next.equals(url); i++) {
            url = next;
            next = subst(url);
        }
        // A bare "#card" (a variable may hold one: VWBACK="#menuSist") is a card of the last deck.
        if (next.startsWith("#")) next = lastDeck + next;
        else if (next.contains(".wml#")) lastDeck = next.substring(0, next.indexOf('#'));
        return next;
    }

    private String lastDeck = "";

    // ---------------------------------------------------------------- start and PWLib commands

    /** The asset copy reported up to 50%; the settings take it to 75% and the ready engine to 100%. */
    public void pwMain(String path) {
        this.baseDir = path == null ? "" : path;
        // A started engine has no variables of an earlier run; the env stays.
        newContext();
        loadSettings();
        progress(75);
        rows.clear();
        progress(100);
        answerPendingFunc();
    }

    public void restartForTesting() {
        newContext();
        rows.clear();
        loadSettings();
        progress(100);
        answerPendingFunc();
    }

    /** The external call's PWRIPARAMS (key=value&...) become variables. */
    public void startExternalCall() {
        Object params = callJava("Java2CBrowserActionsIMP", "getPWRIPARAMS");
        if (params instanceof String) putPairs((String) params, "&");
    }

    private void progress(int percent) {
        callJava("InitializerScreenCoordinator", "updateInitProgress", percent, 0);
    }

    private void loadSettings() {
        File file = new File(baseDir, SETTINGS_FILE);
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : RuntimeEnvironment.getApplication().getAssets().open(SETTINGS_FILE)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.isEmpty() || line.startsWith("#") || eq <= 0) continue;
                setScriptEnv(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (Exception e) {
            Timber.e(e, "engine: no %s", SETTINGS_FILE);
        }
        // The terminal's serial number, as the platform's system information gives it.
        Object serial = callJava("SystemInfoCoordinator", "getSerialNumber");
        if (serial != null) setScriptEnv("SERLNO", asString(serial));
        // The platform's values (the configuration report prints them): the model and OS as the platform gives
        // them, the app's version, this engine's version, and the PIN pad's application and EMV kernel versions.
        setScriptEnv("MODELNO", asString(callJava("SystemInfoCoordinator", "getModel")));
        setScriptEnv("VWOSVER", asString(callJava("SystemInfoCoordinator", "getOsNameVersion")));
        setScriptEnv("APWVER", asString(callJava("InfrastructureCoordinator", "getVersionInfo", "PWMBVER")));
        setScriptEnv("AVWVER", VERSION);
        setScriptEnv("PWMAMVERSION", VERSION);
        if (getInfo("00") == 0) setScriptEnv("PPVERSION", getVar("PPAppVer").trim());
        try {
            setScriptEnv("PPEMVBaseVer", asString(Class.forName("br.com.talrezo.ppcompandroid.PPCompAndroid").getMethod("emvVersion").invoke(null)));
        } catch (ReflectiveOperationException | LinkageError e) {
            Timber.e(e, "engine: no EMV kernel version");
        }
    }

    /**
     * Enter (13) while a PWLIBFUNC is pending runs it; the pwjar cards take every other key
     * themselves. The function runs as the next task of the browser thread, after the key event has
     * ended, so a command sent from its onResult finds the presenter free for its own Enter.
     */
    public void processKeyEvent(int position, byte key) {
        if (key == 13 && !pendingFunc().isEmpty()) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                answerPendingFunc();
                return;
            }
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    answerPendingFunc();
                }
            });
        }
    }

    private String pendingFunc() {
        Object func = callJava("ScreenRunTimeCoordinator", "getPWLIBFUNC");
        return func == null ? "" : (String) func;
    }

    /**
     * Runs the pending library function. Its parameters (key=value&...) become variables. What the
     * application left in the variables PWLIBRESP_INFO, PWLIBRESP_CV_LOJA and PWLIBRESP_CV_CLIENTE
     * goes to the same-named Java setters; then PWLIBFUNC is cleared and setPWLIBRESP carries the one
     * result: the application's PWLIBRESP, else "FUNC=..&RESULT=0" (plus VERSION for vers).
     */
    private void answerPendingFunc() {
        String func = pendingFunc();
        if (func.isEmpty()) return;
        Object params = callJava("ScreenRunTimeCoordinator", "getPWLIBFUNCPARAMS");
        if (params instanceof String) putPairs((String) params, "&");
        setVar("PWLIBFUNC", func);
        if (func.equals("dcfg")) {
            for (String k : new String[]{"LECNum", "LURL", "LIP", "LPorta"}) setVar(k, "");
        }
        for (String out : new String[]{"PWLIBRESP_INFO", "PWLIBRESP_CV_LOJA", "PWLIBRESP_CV_CLIENTE"}) {
            String value = getVar(out);
            if (!value.isEmpty()) {
                setVar(out, "");
                callJava("ScreenRunTimeCoordinator", "set" + out, value);
            }
        }
        String resp = getVar("PWLIBRESP");
        setVar("PWLIBRESP", "");
        if (resp.isEmpty()) {
            resp = "FUNC=" + func + "&RESULT=0";
            if (func.equals("vers")) resp += "&VERSION=" + VERSION;
        }
        callJava("ScreenRunTimeCoordinator", "setPWLIBFUNC", "");
        callJava("ScreenRunTimeCoordinator", "setPWLIBRESP", resp);
    }

    private void putPairs(String pairs, String sep) {
        for (String pair : pairs.split(sep)) {
            int eq = nameEnd(pair);
            if (eq > 0) setVar(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    // ---------------------------------------------------------------- navigation

    /**
     * Shows a URL in the pwjar runtime: a script runs and the URL it goes to is taken next; a card
     * name is handed to the activity.
     */
    public void showUrl(String url) {
        String next = resolveUrl(url);
        String card = null;
        while (next != null && !next.isEmpty()) {
            pendingGo = null;
            currentUrl = next;
            card = Wmls2Java.goToURL(PWJAR_PACKAGE, next);
            if (card != null) break;
            next = pendingGo;
        }
        if (card != null && !card.isEmpty() && WMLBrowser.baseActivity != null) {
            invoke(WMLBrowser.baseActivity, "loadFragment", card);
        }
    }

    // ---------------------------------------------------------------- timers

    /** Starts a timer through the Java timer coordinator; its expiry (processTimerEvent) shows url. */
    public int startTimer(int millis, String url) {
        int id;
        synchronized (this) {
            id = nextTimerId++;
        }
        timers.put(id, url);
        Object ret = callJava("PWTimerEventsCoordinator", "setTimer", millis, id);
        return ret instanceof Integer ? (Integer) ret : 0;
    }

    public void processTimerEvent(int id) {
        String url = timers.remove(id);
        if (url != null) showUrl(url);
        int n = id - ALARM_TIMER;
        // An alarm goes to its URL when it is still the one set (enabled, at the same time).
        if (n >= 0 && n <= 9 && getVar("VWENAL" + n).equals("1") && getVar("VWAL" + n).equals(alarms.remove(n))) {
            showUrl(getVar("VWALURL" + n));
        }
    }

    /**
     * Alarm n (VWALn, yyyyMMddHHmmss on the terminal's clock; VWENALn "1"; VWALURLn) is a timer of the Java
     * timer coordinator, id ALARM_TIMER + n, due when the clock reaches VWALn; one that the clock has passed
     * already, or one disabled, is cleared.
     */
    private static final int ALARM_TIMER = 1000;
    private final Map<Integer, String> alarms = new ConcurrentHashMap<>();

    private void setAlarm(int n) {
        String at = getVar("VWAL" + n);
        long delay = -1;
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            f.setLenient(false);
            delay = f.parse(at).getTime() - now() - clockOffset;
        } catch (java.text.ParseException e) {
            // no date: no alarm
        }
        alarms.remove(n);
        callJava("PWTimerEventsCoordinator", "clearTimer", ALARM_TIMER + n);
        if (getVar("VWENAL" + n).equals("1") && !getVar("VWALURL" + n).isEmpty() && delay >= 0 && delay <= Integer.MAX_VALUE) {
            alarms.put(n, at);
            callJava("PWTimerEventsCoordinator", "setTimer", (int) delay, ALARM_TIMER + n);
        }
    }

    public HashMap<String, String> getDynClocks() {
        HashMap<String, String> clocks = new HashMap<>();
        for (Map.Entry<Integer, String> e : timers.entrySet()) clocks.put(String.valueOf(e.getKey()), e.getValue());
        return clocks;
    }

    // ---------------------------------------------------------------- card events

    public void onMagneticEvent(String track1, String track2, String track3) {
        setVar("track1", track1);
        setVar("track2", track2);
        setVar("track3", track3);
        setVar("userevent", "magnetic");
    }

    public void onSmartEvent(long evtType) {
        setVar("userevent", "smart");
    }

    public void onKeyEvent(int key) {
        setVar("userkey", String.valueOf(key));
    }

    // ---------------------------------------------------------------- applications (MAM)

    public String setCurrentApplication(String appName) {
        String prev = currentApp;
        currentApp = appName == null ? "" : appName;
        return prev;
    }

    public String getCurrentApplicationName() {
        return currentApp;
    }

    // ---------------------------------------------------------------- input rows

    static final class InputRow {
        String name = "";
        String value = "";
        String format = "";
        String type = "";
        int maxLen = Integer.MAX_VALUE;
    }

    public int setInputAttribs(int row, String name, String value, String format, String type, String maxLen) {
        InputRow r = new InputRow();
        r.name = name == null ? "" : name;
        r.format = format == null ? "" : format;
        r.type = type == null ? "" : type;
        try {
            r.maxLen = Integer.parseInt(maxLen.trim());
        } catch (Exception e) {
            r.maxLen = Integer.MAX_VALUE;
        }
        String current = getVar(r.name);
        r.value = !current.isEmpty() ? current : subst(value);
        rows.put(row, r);
        markVar(r.name);
        setVar(r.name, r.value);
        return 0;
    }

    public String getInputValue(int row) {
        InputRow r = rows.get(row);
        return r == null ? "" : r.value;
    }

    public int setInputValue(int row, String content) {
        InputRow r = rows.get(row);
        if (r == null) return -1;
        r.value = content == null ? "" : content;
        return 0;
    }

    public int forceInputValue(int row) {
        InputRow r = rows.get(row);
        if (r == null) return -1;
        setVar(r.name, r.value);
        return 0;
    }

    public long forceSetInputVar(int row, String value) {
        InputRow r = rows.get(row);
        if (r == null) return -1;
        r.value = value == null ? "" : value;
        setVar(r.name, r.value);
        return 0;
    }

    /** A key typed at pos: 8 deletes the character before pos, others are inserted when the format allows. */
    public int processKey(int row, int key, int pos) {
        InputRow r = rows.get(row);
        if (r == null) return -1;
        String v = r.value;
        if (r.type.equalsIgnoreCase("currency")) {
            v = currencyKey(r, key);
        } else if (key == 8) {
            int at = Math.min(pos, v.length()) - 1;
            if (at >= 0) v = v.substring(0, at) + v.substring(at + 1);
        } else if (key >= ' ') {
            int at = Math.max(0, Math.min(pos, v.length()));
            // The format's literals at the end of the value are put in before the typed character, unless it is the literal.
            List<String> codes = formatCodes(r.format, r.maxLen);
            String literals = "";
            for (int k = at; at == v.length() && k < codes.size() && codes.get(k).length() == 2 && codes.get(k).charAt(1) != key; k++) {
                literals += codes.get(k).charAt(1);
            }
            String candidate = v.substring(0, at) + literals + (char) key + v.substring(at);
            if (candidate.length() <= r.maxLen && matchesFormat(candidate, r.format, true)) v = candidate;
        }
        r.value = v;
        setVar(r.name, v);
        return 0;
    }

    /**
     * A currency row fills from the right, as a cash register does: its digits move left through the
     * format's codes and literals (with the format NN\.NN, keys 1,5,0,0 show 0.01, 0.15, 1.50, 15.00).
     * 8 drops the last digit; a digit beyond the format's codes is refused.
     */
    private String currencyKey(InputRow r, int key) {
        StringBuilder digits = new StringBuilder();
        for (char c : r.value.toCharArray()) {
            if (Character.isDigit(c) && (digits.length() > 0 || c != '0')) digits.append(c);
        }
        List<String> codes = formatCodes(r.format, r.maxLen);
        int capacity = 0;
        int decimals = 0;
        for (String code : codes) {
            if (code.length() == 1) capacity++;
        }
        for (int i = codes.size() - 1; i >= 0 && codes.get(i).length() == 1; i--) decimals++;
        if (decimals == capacity) decimals = 0;
        if (key == 8) {
            if (digits.length() > 0) digits.setLength(digits.length() - 1);
        } else if (key >= '0' && key <= '9' && (digits.length() > 0 || key != '0')
                && digits.length() < Math.min(capacity, r.maxLen)) {
            digits.append((char) key);
        }
        if (digits.length() == 0) return "";
        while (digits.length() < decimals + 1) digits.insert(0, '0');
        StringBuilder out = new StringBuilder();
        int d = digits.length();
        for (int i = codes.size() - 1; i >= 0 && d > 0; i--) {
            String code = codes.get(i);
            out.insert(0, code.length() == 1 ? digits.charAt(--d) : code.charAt(1));
        }
        return out.toString();
    }

    /** The format as single codes ("N") and literals (backslash and the character), counts spelled out; * up to maxLen (or 18). */
    static List<String> formatCodes(String format, int maxLen) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < format.length(); i++) {
            char f = format.charAt(i);
            if (f == '\\' && i + 1 < format.length()) {
                codes.add("\\" + format.charAt(++i));
            } else if ((f == '*' || Character.isDigit(f)) && i + 1 < format.length()) {
                int n = f == '*' ? Math.min(maxLen, 18) : f - '0';
                String code = String.valueOf(format.charAt(++i));
                for (int k = 0; k < n; k++) codes.add(code);
            } else {
                codes.add(isLiteral(f) ? "\\" + f : String.valueOf(f));
            }
        }
        return codes;
    }

    /** A character of a format that stands for itself: one that is no format code (A a N X x M m) and no letter. */
    static boolean isLiteral(char f) {
        return "AaNXxMm*\\".indexOf(f) < 0 && !Character.isLetterOrDigit(f);
    }

    public boolean isStringInFormat(int row, String format) {
        InputRow r = rows.get(row);
        return matchesFormat(r == null ? "" : r.value, format, false);
    }

    public int resetPageSettings() {
        rows.clear();
        return 0;
    }

    /** WML input format: A a N X x M m, \c for a literal, a leading count (as the load writes it, 50m: up to 50) or * on the last code. */
    static boolean matchesFormat(String s, String format, boolean partial) {
        if (format == null || format.isEmpty()) return true;
        int i = 0;
        int pos = 0;
        while (i < format.length()) {
            char f = format.charAt(i);
            int min = 1;
            int max = 1;
            if (f == '*') {
                min = 0;
                max = Integer.MAX_VALUE;
                f = format.charAt(Math.min(++i, format.length() - 1));
            } else if (Character.isDigit(f) && f != '0') {
                min = 0;
                max = 0;
                for (; i < format.length() - 1 && Character.isDigit(format.charAt(i)); i++) max = max * 10 + format.charAt(i) - '0';
                f = format.charAt(i);
            }
            if ((f == '\\' && i + 1 < format.length()) || isLiteral(f)) {
                char lit = f == '\\' ? format.charAt(++i) : f;
                if (pos < s.length() && s.charAt(pos) != lit) return false;
                if (pos < s.length()) pos++;
                else if (!partial) return false;
                i++;
                continue;
            }
            int n = 0;
            while (n < max && pos < s.length() && fits(s.charAt(pos), f)) {
                pos++;
                n++;
            }
            if (n < min && !(partial && pos >= s.length())) return false;
            i++;
        }
        return pos == s.length();
    }

    private static boolean fits(char c, char f) {
        boolean punct = !Character.isLetterOrDigit(c);
        switch (f) {
            case 'A': return Character.isUpperCase(c) || (punct && c != ' ');
            case 'a': return Character.isLowerCase(c) || (punct && c != ' ');
            case 'N': return Character.isDigit(c);
            case 'X': return Character.isUpperCase(c) || Character.isDigit(c) || punct;
            case 'x': return Character.isLowerCase(c) || Character.isDigit(c) || punct;
            default: return true;
        }
    }

    // ---------------------------------------------------------------- library calls

    /** The lists of the (libId, funcId) form: the ordinal of a name is its funcId. */
    static final String[] LANG = {"abs", "min", "max", "parseInt", "parseFloat", "isInt", "isFloat",
            "maxInt", "minInt", "float", "exit", "abort", "random", "seed",
            "characterSet", "hexToChar", "hexToInt", "intToHex", "charToHex", "charEscapedToHex"};
    static final String[] FLOAT = {"int", "floor", "ceil", "pow", "round", "sqrt", "maxFloat", "minFloat", "toFloat"};
    static final String[] STRING = {"length", "isEmpty", "charAt", "subString", "find", "replace", "elements", "elementAt",
            "removeAt", "replaceAt", "insertAt", "squeeze", "trim", "compare", "toString", "format", "setElementsPos",
            "elementAtPos", "formatCurrency", "isNumeric", "toUpper", "toLower", "padRight", "padLeft",
            "encodeBase64", "decodeBase64"};
    static final Map<Integer, String> WMLBROWSER = new HashMap<>();

    static {
        WMLBROWSER.put(7, "setEnv");
        WMLBROWSER.put(25, "appendVar");
        WMLBROWSER.put(26, "setEnvFromVars");
        WMLBROWSER.put(32, "setVarFromVars");
        WMLBROWSER.put(35, "getVarFromStr");
        WMLBROWSER.put(40, "setVarList");
    }

    static String libName(int libId) {
        switch (libId) {
            case 0: return "Lang";
            case 1: return "Float";
            case 2: return "String";
            case 4: return "WMLBrowser";
            default: return "Lib" + libId;
        }
    }

    static String funcName(int libId, int funcId) {
        String[] names = libId == 0 ? LANG : libId == 1 ? FLOAT : libId == 2 ? STRING : null;
        if (names != null) return funcId >= 0 && funcId < names.length ? names[funcId] : "";
        String name = libId == 4 ? WMLBROWSER.get(funcId) : null;
        return name == null ? "" : name;
    }

    /** "Lib.func(args)" */
    public Object call(String cmd) {
        if (cmd == null) return null;
        cmd = cmd.trim();
        int paren = cmd.indexOf('(');
        String head = paren >= 0 ? cmd.substring(0, paren) : cmd;
        int dot = head.lastIndexOf('.');
        if (dot < 0) return null;
        String args = paren >= 0 ? cmd.substring(paren) : "()";
        return call(head.substring(0, dot).trim(), head.substring(dot + 1).trim(), parseArgs(args));
    }

    /** (libId, funcId, "(args)") */
    public Object call(int libId, int funcId, String args) {
        return call(libName(libId), funcName(libId, funcId), parseArgs(args));
    }

    public Object call(String lib, String func, List<Object> a) {
        try {
            switch (lib) {
                case "Lang": return lang(func, a);
                case "Float": return floatLib(func, a);
                case "String": return string(func, a);
                case "URL": return url(func, a);
                case "WMLBrowser": return browser(func, a);
                case "Console": return console(func, a);
                case "System": return system(func, a);
                case "Printer": return printer(func, a);
                case "PINPad": return pinpad(func, a);
                case "ISO": return iso(func, a);
                case "Crypto": return func.equals("xor") ? xor(str(a, 0), str(a, 1)) : null;
                case "RecordStore": return recordStore(func, a);
                default: return null;
            }
        } catch (RuntimeException e) {
            Timber.e(e, "engine: %s.%s%s", lib, func, a);
            return null;
        }
    }

    /** Splits "(a, 'b', 1.5, true)" into String, Integer, Double and Boolean values. */
    static List<Object> parseArgs(String s) {
        List<Object> out = new ArrayList<>();
        if (s == null) return out;
        s = s.trim();
        if (s.startsWith("(")) s = s.substring(1);
        if (s.endsWith(")")) s = s.substring(0, s.length() - 1);
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < s.length() && s.charAt(i) != c) {
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) i++;
                    sb.append(s.charAt(i++));
                }
                i++;
                out.add(sb.toString());
            } else {
                int end = s.indexOf(',', i);
                if (end < 0) end = s.length();
                String tok = s.substring(i, end).trim();
                i = end;
                if (tok.equals("true") || tok.equals("false")) out.add(Boolean.valueOf(tok));
                else if (tok.matches("[-+]?\\d+")) out.add(Integer.valueOf(tok));
                else if (isFloatText(tok)) out.add(Double.valueOf(tok));
                else out.add(tok);
            }
        }
        return out;
    }

    static String str(List<Object> a, int i) {
        if (i >= a.size()) return "";
        Object o = a.get(i);
        if (o instanceof Double) return com.renmevik.wmlsjava.String.toString((Double) o);
        return String.valueOf(o);
    }

    static int num(List<Object> a, int i) {
        if (i >= a.size()) return 0;
        Object o = a.get(i);
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        return parseInt(String.valueOf(o));
    }

    static double dbl(List<Object> a, int i) {
        if (i >= a.size()) return 0;
        Object o = a.get(i);
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        return parseFloat(String.valueOf(o));
    }

    static boolean bool(List<Object> a, int i) {
        if (i >= a.size()) return false;
        Object o = a.get(i);
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof Number) return ((Number) o).doubleValue() != 0;
        return "true".equals(o);
    }

    /** WMLScript parseInt: leading blanks, a sign and the digits that follow; nothing numeric is invalid. */
    static int parseInt(String s) {
        String t = s.trim();
        int i = 0;
        if (i < t.length() && (t.charAt(i) == '-' || t.charAt(i) == '+')) i++;
        int start = i;
        while (i < t.length() && Character.isDigit(t.charAt(i))) i++;
        if (i == start) return INVALID;
        try {
            return Integer.parseInt(t.substring(0, i));
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    static double parseFloat(String s) {
        String t = s.trim();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?").matcher(t);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    static boolean isFloatText(String s) {
        return s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    }

    private Object lang(String f, List<Object> a) {
        boolean isDouble = !a.isEmpty() && a.get(0) instanceof Double;
        switch (f) {
            case "abs": return isDouble ? (Object) Math.abs(dbl(a, 0)) : (Object) Math.abs(num(a, 0));
            case "min": return a.get(0) instanceof Double || a.get(1) instanceof Double ? (Object) Math.min(dbl(a, 0), dbl(a, 1)) : (Object) Math.min(num(a, 0), num(a, 1));
            case "max": return a.get(0) instanceof Double || a.get(1) instanceof Double ? (Object) Math.max(dbl(a, 0), dbl(a, 1)) : (Object) Math.max(num(a, 0), num(a, 1));
            // An unset variable is 0 to Lang.parseInt: the scripts count from an emptied variable (vNTRX.., vCounT).
            case "parseInt": return str(a, 0).trim().isEmpty() ? 0 : parseInt(str(a, 0));
            case "parseFloat": return parseFloat(str(a, 0));
            case "isInt": return str(a, 0).trim().matches("[-+]?\\d+.*");
            case "isFloat": return str(a, 0).trim().matches("^[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?.*");
            case "maxInt": return Integer.MAX_VALUE;
            case "minInt": return Integer.MIN_VALUE;
            case "float": return true;
            case "exit": case "abort": return "";
            case "random": return num(a, 0) <= 0 ? 0 : random.nextInt(num(a, 0) + 1);
            case "seed": random.setSeed(num(a, 0)); return "";
            case "characterSet": return 4;
            case "hexToChar": return new String(hex(str(a, 0)), StandardCharsets.ISO_8859_1);
            case "charToHex": return toHex(str(a, 0).getBytes(StandardCharsets.ISO_8859_1));
            case "hexToInt": {
                String h = str(a, 0);
                if (!bool(a, 1)) h = toHex(reverse(hex(h)));
                return h.isEmpty() ? 0 : (int) Long.parseLong(h, 16);
            }
            case "intToHex": {
                byte[] b = java.nio.ByteBuffer.allocate(4).putInt(num(a, 0)).array();
                return toHex(bool(a, 1) ? b : reverse(b));
            }
            case "charEscapedToHex": {
                StringBuilder sb = new StringBuilder();
                String chars = str(a, 1);
                for (char c : getVar(str(a, 0)).toCharArray()) {
                    if (chars.indexOf(c) >= 0) sb.append('%').append(String.format("%02X", (int) c));
                    else sb.append(c);
                }
                setVar(str(a, 2), sb.toString());
                return sb.length();
            }
            default: return null;
        }
    }

    private Object floatLib(String f, List<Object> a) {
        double d = dbl(a, 0);
        switch (f) {
            case "int": return (int) d;
            case "floor": return (int) Math.floor(d);
            case "ceil": return (int) Math.ceil(d);
            case "pow": return Math.pow(d, dbl(a, 1));
            case "round": return (int) Math.round(d);
            case "sqrt": return Math.sqrt(d);
            case "maxFloat": return (double) java.lang.Float.MAX_VALUE;
            case "minFloat": return (double) java.lang.Float.MIN_NORMAL;
            case "toFloat": return d;
            default: return null;
        }
    }

    private Object string(String f, List<Object> a) {
        String s = str(a, 0);
        switch (f) {
            case "length": return s.length();
            case "isEmpty": return s.isEmpty();
            case "charAt": return com.renmevik.wmlsjava.String.charAt(s, num(a, 1));
            case "subString": return com.renmevik.wmlsjava.String.subString(s, num(a, 1), num(a, 2));
            case "find": return com.renmevik.wmlsjava.String.find(s, str(a, 1));
            case "replace": return com.renmevik.wmlsjava.String.replace(s, str(a, 1), str(a, 2));
            case "elements": return com.renmevik.wmlsjava.String.elements(s, str(a, 1));
            case "elementAt": return com.renmevik.wmlsjava.String.elementAt(s, num(a, 1), str(a, 2));
            case "removeAt": return com.renmevik.wmlsjava.String.removeAt(s, num(a, 1), str(a, 2));
            case "replaceAt": return com.renmevik.wmlsjava.String.replaceAt(s, str(a, 1), num(a, 2), str(a, 3));
            case "insertAt": return com.renmevik.wmlsjava.String.insertAt(s, str(a, 1), num(a, 2), str(a, 3));
            case "squeeze": return com.renmevik.wmlsjava.String.squeeze(s);
            case "trim": return s.trim();
            case "compare": return com.renmevik.wmlsjava.String.compare(s, str(a, 1));
            case "toString": return s;
            case "format": return format(s, a.size() > 1 ? a.get(1) : "");
            case "setElementsPos": return com.renmevik.wmlsjava.String.setElementsPos(s, str(a, 1), num(a, 2));
            case "elementAtPos": return com.renmevik.wmlsjava.String.elementAtPos(num(a, 0));
            case "formatCurrency": return formatCurrency(s, bool(a, 1));
            case "isNumeric": return com.renmevik.wmlsjava.String.isNumeric(s);
            case "toUpper": return s.toUpperCase();
            case "toLower": return s.toLowerCase();
            case "padRight": return com.renmevik.wmlsjava.String.padRight(s, str(a, 1), num(a, 2));
            case "padLeft": return com.renmevik.wmlsjava.String.padLeft(s, str(a, 1), num(a, 2));
            case "encodeBase64": return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
            case "decodeBase64": return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.ISO_8859_1);
            default: return null;
        }
    }

    /**
     * WMLScript String.format: the first %[width][.precision](d|f|s) takes the value, later
     * specifiers become empty and %% is a literal %.
     */
    static String format(String fmt, Object value) {
        StringBuilder out = new StringBuilder();
        boolean used = false;
        int i = 0;
        while (i < fmt.length()) {
            char c = fmt.charAt(i);
            if (c != '%') {
                out.append(c);
                i++;
                continue;
            }
            if (i + 1 < fmt.length() && fmt.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < fmt.length() && (Character.isDigit(fmt.charAt(j)) || fmt.charAt(j) == '.')) j++;
            if (j >= fmt.length()) {
                out.append(fmt.substring(i));
                break;
            }
            char type = fmt.charAt(j);
            String spec = fmt.substring(i + 1, j);
            int width = 0;
            int precision = -1;
            int dot = spec.indexOf('.');
            String w = dot >= 0 ? spec.substring(0, dot) : spec;
            if (!w.isEmpty()) width = Integer.parseInt(w);
            if (dot >= 0) precision = spec.length() > dot + 1 ? Integer.parseInt(spec.substring(dot + 1)) : 0;
            String piece = "";
            if (!used) {
                List<Object> v = new ArrayList<>();
                v.add(value);
                switch (type) {
                    case 'd': {
                        String digits = String.valueOf((long) dbl(v, 0));
                        if (precision > 0) {
                            boolean neg = digits.startsWith("-");
                            String abs = neg ? digits.substring(1) : digits;
                            while (abs.length() < precision) abs = "0" + abs;
                            digits = (neg ? "-" : "") + abs;
                        }
                        piece = digits;
                        break;
                    }
                    case 'f':
                        piece = new java.math.BigDecimal(dbl(v, 0)).setScale(precision < 0 ? 6 : precision, java.math.RoundingMode.HALF_UP).toPlainString();
                        break;
                    case 's':
                        piece = str(v, 0);
                        if (precision >= 0 && piece.length() > precision) piece = piece.substring(0, precision);
                        break;
                    default:
                        piece = fmt.substring(i, j + 1);
                }
                while (piece.length() < width) piece = " " + piece;
                used = true;
            }
            out.append(piece);
            i = j + 1;
        }
        return out.toString();
    }

    /** "1234567.5" gives "1,234,567.5"; with decimalPointIsComma "1.234.567,5". */
    static String formatCurrency(String value, boolean decimalPointIsComma) {
        String v = value.trim();
        boolean neg = v.startsWith("-");
        if (neg) v = v.substring(1);
        // Currency has two decimals: String.toString(double) gives six ("1.500000" shows 1.50).
        // Digits alone are cents: the scripts pass a caller's or table's amount less its leading zeros ("750" is 7.50).
        if (v.matches("\\d+")) v = new java.math.BigDecimal(v).movePointLeft(2).toPlainString();
        if (v.matches("\\d*\\.\\d+")) v = new java.math.BigDecimal(v).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        int dot = v.indexOf('.');
        String intPart = dot >= 0 ? v.substring(0, dot) : v;
        String dec = dot >= 0 ? v.substring(dot + 1) : "";
        char group = decimalPointIsComma ? '.' : ',';
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < intPart.length(); i++) {
            if (i > 0 && (intPart.length() - i) % 3 == 0) sb.append(group);
            sb.append(intPart.charAt(i));
        }
        if (dot >= 0) sb.append(decimalPointIsComma ? ',' : '.').append(dec);
        return (neg ? "-" : "") + sb;
    }

    private Object url(String f, List<Object> a) {
        String u = str(a, 0);
        java.net.URI uri = null;
        try {
            uri = new java.net.URI(u);
        } catch (Exception ignored) {
        }
        switch (f) {
            case "escapeString": return escape(u);
            case "unescapeString": return unescape(u);
            case "isValid": return uri != null;
            case "getScheme": return uri == null || uri.getScheme() == null ? "" : uri.getScheme();
            case "getHost": return uri == null || uri.getHost() == null ? "" : uri.getHost();
            case "getPort": return uri == null || uri.getPort() < 0 ? "" : String.valueOf(uri.getPort());
            case "getPath": return uri == null || uri.getRawPath() == null ? "" : uri.getRawPath();
            case "getParameters": {
                String p = uri == null || uri.getRawPath() == null ? "" : uri.getRawPath();
                int semi = p.lastIndexOf(';');
                return semi >= 0 ? p.substring(semi + 1) : "";
            }
            case "getQuery": return uri == null || uri.getRawQuery() == null ? "" : uri.getRawQuery();
            case "getFragment": return uri == null || uri.getRawFragment() == null ? "" : uri.getRawFragment();
            case "getBase": {
                int hash = currentUrl.indexOf('#');
                return hash >= 0 ? currentUrl.substring(0, hash) : currentUrl;
            }
            case "getReferer": return currentUrl;
            case "loadFile": return loadUrl(u, str(a, 1));
            case "resolve": {
                try {
                    return new java.net.URI(u).resolve(str(a, 1)).toString();
                } catch (Exception e) {
                    return str(a, 1);
                }
            }
            default: return null;
        }
    }

    /** A file of the load: "i:func.txt" is i/func.txt in the engine's folder. */
    private File loadFile(String name) {
        return new File(baseDir, name.replaceFirst("^(\\w):", "$1/"));
    }

    /** URL.loadFile: an HTTP GET of the URL, whose body (on 200) goes into the load's file; the HTTP status, invalid when the URL can't be reached. */
    private int loadUrl(String url, String file) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            int status = c.getResponseCode();
            if (status == 200) {
                try (InputStream in = c.getInputStream()) {
                    java.nio.file.Files.copy(in, loadFile(file).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
            c.disconnect();
            return status;
        } catch (java.io.IOException | IllegalArgumentException e) {
            Timber.e(e, "engine: URL.loadFile(%s)", url);
            return INVALID;
        }
    }

    /** URL.escapeString: every character outside the unreserved set as %XX (ISO-8859-1). */
    static String escape(String s) {
        try {
            return URLEncoder.encode(s, "ISO-8859-1").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            return s;
        }
    }

    static String unescape(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "ISO-8859-1");
        } catch (Exception e) {
            return s;
        }
    }

    private Object browser(String f, List<Object> a) {
        switch (f) {
            case "getVar": return getVar(str(a, 0));
            case "setVar": return setScriptVar(str(a, 0), str(a, 1));
            case "setEnv": return setScriptEnv(str(a, 0), str(a, 1));
            case "newContext": newContext(); return "";
            case "addEnv": markEnv(str(a, 0)); return setVar(str(a, 0), String.valueOf(num(a, 1) + parseInt(getVar(str(a, 0)).isEmpty() ? "0" : getVar(str(a, 0)))));
            case "go": case "goExt": {
                pendingGo = resolveUrl(str(a, 0));
                mamAction(pendingGo);
                return "";
            }
            case "getCurrentCard": return currentUrl;
            // The terminal's link to the host: up once dialled, until hung up.
            case "dial": connected = true; return 0;
            case "isConnected": return connected;
            case "hangUp": connected = false; return "";
            case "substVar": return subst(str(a, 0));
            case "setVarList": {
                String[] names = str(a, 0).split("[;,]");
                String[] values = str(a, 1).split(";", -1);
                for (int i = 0; i < names.length; i++) {
                    if (!names[i].isEmpty()) setVar(names[i], i < values.length ? subst(values[i]) : "");
                }
                return 0;
            }
            case "appendVar": {
                String[] names = str(a, 0).split("[;,]");
                String[] values = str(a, 1).split(";", -1);
                for (int i = 0; i < names.length; i++) {
                    if (!names[i].isEmpty()) setVar(names[i], getVar(names[i]) + (i < values.length ? subst(values[i]) : ""));
                }
                return 0;
            }
            case "getVarFromStr": return pairValue(str(a, 0), str(a, 1));
            case "getVarFromEnv": case "getVarFromVar": return pairValue(getVar(str(a, 0)), str(a, 1));
            case "setVarsFromEnv": case "setVarsFromVar": {
                putPairs(getVar(str(a, 0)), "[;&]");
                return 0;
            }
            case "setEnvFromVars": case "setVarFromVars": {
                if (f.equals("setEnvFromVars")) markEnv(str(a, 0));
                StringBuilder sb = new StringBuilder();
                for (String n : str(a, 1).split("[;,]")) {
                    if (!n.isEmpty()) sb.append(n).append('=').append(getVar(n)).append(';');
                }
                setVar(str(a, 0), sb.toString());
                return 0;
            }
            case "getFirstVarName": {
                varNames = new ArrayList<>(new java.util.TreeSet<>(vars.keySet()));
                varNamePos = 0;
                return varNames.isEmpty() ? "" : varNames.get(0);
            }
            case "getNextVarName": return ++varNamePos < varNames.size() ? varNames.get(varNamePos) : "";
            case "getPrevVarName": return --varNamePos >= 0 && varNamePos < varNames.size() ? varNames.get(varNamePos) : "";
            default: return null;
        }
    }

    /** "pwmam://APP?action=setenv&NAME=value&...&back=true" sets the named env values. */
    private void mamAction(String url) {
        int q = url.indexOf('?');
        if (!url.startsWith("pwmam://") || q < 0) return;
        String query = url.substring(q + 1);
        if (!pairValue(query, "action").equals("setenv")) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq > 0 ? pair.substring(0, eq) : pair;
            if (eq > 0 && !name.equals("action") && !name.equals("back")) setVar(name, pair.substring(eq + 1));
        }
    }

    /** Dates as the scripts write them: yyyyMMddHHmmss, days as yyyyMMdd, in local time. */
    private Object system(String f, List<Object> a) {
        java.text.SimpleDateFormat dateTime = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("yyyyMMdd", Locale.US);
        dateTime.setLenient(false);
        date.setLenient(false);
        long dayMillis = 24L * 3600 * 1000;
        try {
            switch (f) {
                case "currentTicks": return (int) System.currentTimeMillis();
                case "currentTimeSecs": return (int) ((now() + clockOffset) / 1000);
                case "datetime": return dateTime.format(new java.util.Date(now() + clockOffset));
                case "seconds2Datetime": return dateTime.format(new java.util.Date(num(a, 0) * 1000L));
                case "datetime2Seconds": return (int) (dateTime.parse(str(a, 0)).getTime() / 1000);
                case "date2Days": {
                    java.util.Date d = date.parse(str(a, 0).substring(0, 8));
                    return (int) ((d.getTime() + java.util.TimeZone.getDefault().getOffset(d.getTime())) / dayMillis);
                }
                case "days2Date": {
                    date.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                    return date.format(new java.util.Date(num(a, 0) * dayMillis));
                }
                case "isValidDate": {
                    String v = str(a, 0);
                    (v.length() > 8 ? dateTime : date).parse(v);
                    return true;
                }
                case "batteryCharge": return callJava("InfrastructureCoordinator", "getBatteryCharge");
                default: return null;
            }
        } catch (java.text.ParseException | StringIndexOutOfBoundsException e) {
            return f.equals("isValidDate") ? false : INVALID;
        }
    }

    /** Where a pair's name ends: a variable list writes "name=value", a table record "name+value". */
    static int nameEnd(String pair) {
        int eq = pair.indexOf('=');
        int plus = pair.indexOf('+');
        return eq < 0 ? plus : plus < 0 ? eq : Math.min(eq, plus);
    }

    /** The value of name in "a=1;b=2" (or &-separated). */
    static String pairValue(String pairs, String name) {
        for (String pair : pairs.split("[;&]")) {
            int eq = nameEnd(pair);
            if (eq > 0 && pair.substring(0, eq).equals(name)) return pair.substring(eq + 1);
        }
        return "";
    }

    /** Crypto.xor: two hex strings XORed byte by byte, as long as the first. */
    static String xor(String h1, String h2) {
        byte[] x = hex(h1), y = hex(h2);
        for (int i = 0; i < x.length && i < y.length; i++) x[i] ^= y[i];
        return toHex(x);
    }

    private Object console(String f, List<Object> a) {
        Timber.i("Console: %s", str(a, 0));
        return 0;
    }

    /** The lines printed since the printer's last close, each with its width and height mode. */
    private final List<Object[]> printed = new ArrayList<>();
    private int widthMode;
    private int heightMode;

    /**
     * Printer calls go to the PrinterCoordinator that the pwhal layer registered. The engine renders
     * the lines printed while the printer is open into one image, printed at close with printImage;
     * a logo of the load is not in the repo, so printLogo prints nothing.
     */
    private Object printer(String f, List<Object> a) {
        switch (f) {
            case "open": return String.valueOf(callJava("PrinterCoordinator", "open"));
            case "close": printLines(); return String.valueOf(callJava("PrinterCoordinator", "close"));
            case "print": case "printLn": case "printEx": {
                int status = asInt(callJava("PrinterCoordinator", "getStatus"));
                if (status == 0) printed.add(new Object[]{str(a, 0), widthMode, heightMode});
                return status;
            }
            case "printLogo": return 0;
            case "setHeightMode": heightMode = num(a, 0); callJava("PrinterCoordinator", "setHeightMode", num(a, 0)); return true;
            case "setWidthMode": widthMode = num(a, 0); callJava("PrinterCoordinator", "setWidthMode", num(a, 0)); return true;
            case "clearScreen": return callJava("PrinterCoordinator", "flush");
            case "getStatus": return callJava("PrinterCoordinator", "getStatus");
            default: return null;
        }
    }

    /**
     * Draws the printed lines on the printer's 384 dots, 42 columns in a monospaced font (width mode 2
     * doubles the width, height mode 1 or 2 the height; a long line wraps), and prints them as one
     * mono image. Robolectric's legacy graphics draw no text, so
     * the lines are drawn with java.awt. The PAX printer writes the text beside the image.
     */
    private void printLines() {
        if (printed.isEmpty()) return;
        List<Object[]> rows = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int height = 0;
        for (Object[] p : printed) {
            String s = (String) p[0];
            text.append(s.endsWith("\n") ? s : s + "\n");
            int w = (int) p[1] >= 2 ? 2 : 1;
            int h = (int) p[2] >= 1 ? 2 : 1;
            for (String line : (s.endsWith("\n") ? s.substring(0, s.length() - 1) : s).split("\n", -1)) {
                for (int i = 0; i == 0 || i < line.length(); i += 42 / w) {
                    rows.add(new Object[]{line.substring(i, Math.min(line.length(), i + 42 / w)), w, h, height});
                    height += 18 * h;
                }
            }
        }
        printed.clear();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(384, height, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 384, height);
        g.setColor(java.awt.Color.BLACK);
        java.awt.Font font = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 15);
        for (Object[] r : rows) {
            g.setFont(font.deriveFont(java.awt.geom.AffineTransform.getScaleInstance((int) r[1], (int) r[2])));
            g.drawString((String) r[0], 0, (int) r[3] + 14 * (int) r[2]);
        }
        g.dispose();
        // The image's rows are 48 bytes of 8 dots each, a set bit white: inverted, a set bit is black.
        byte[] data = ((java.awt.image.DataBufferByte) image.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < data.length; i++) data[i] = (byte) ~data[i];
        com.pax.dal.PaxDevice.setImageText(text.toString());
        callJava("PrinterCoordinator", "printImage", data, 384, height, 0, 1);
        com.pax.dal.PaxDevice.setImageText(null);
    }

    // ---------------------------------------------------------------- PIN pad and card readers

    /** track1, track2, track3 and trackerr of a swipe the Java side reported, until getCard takes it. */
    private String[] swipe;
    private boolean magListener;
    private String tableStamp = "0000000000";

    /**
     * PINPad calls go to the PPCoordinator that the pwhal layer registered. A swipe reaches the
     * engine the pwjar way: the engine opens the magnetic reader (EventCoordinator), and the
     * presenter's card callback leaves PPCardType "magnetic" with the track variables; checkSmart
     * takes them as the pending card and getCard hands them on. Each function answers the PIN pad's
     * code (PP_OK 0, 12 timeout, 13 cancelled, …) and leaves its output in the variables the scripts read.
     */
    private Object pinpad(String f, List<Object> a) {
        switch (f) {
            case "open": {
                int ret = asInt(callJava("PPCoordinator", "open"));
                return ret == 0 || ret == 14 ? 1 : 0;
            }
            case "close": {
                if (magListener) callJava("EventCoordinator", "stopMagneticListener");
                magListener = false;
                return asInt(callJava("PPCoordinator", "close", str(a, 0))) == 0 ? 1 : 0;
            }
            case "abort": return asInt(callJava("PPCoordinator", "abort"));
            case "checkSmart": return checkSmart();
            case "getCard": return getCard(str(a, 0));
            case "goOnChip": case "goOnChipEx": return goOnChip(a);
            case "finishChip": return finishChip(str(a, 0), str(a, 1));
            case "getPIN": return getPin(a);
            // MK/WK 3DES (mode 1): the key index, the working key and 8 bytes of data, encrypted into the named variable.
            case "encryptBuffer": return ppResult(callJava("PPCoordinator", "encryptBuffer",
                    String.format(Locale.US, "1%02d%-32s%s", asInt(str(a, 1)), str(a, 2), str(a, 3))), str(a, 0), 0);
            // The tags as their length and names ("029F42"); PPGetParameterData gets their TLVs.
            case "getParameter": return ppResult(callJava("PPCoordinator", "getParameter", "0" + str(a, 0)), "PPGetParameterData", 3);
            case "changeParameter": return asInt(callJava("PPCoordinator", "changeParameter", "0" + str(a, 0)));
            case "getInfo": return getInfo(str(a, 0));
            case "getCtlsVersion": return ppResult(callJava("PPCoordinator", "getCtlsVersion"), str(a, 0), 0);
            case "genericCmd": return ppStart("startGenericCmd", str(a, 0), "genericCmd", str(a, 1));
            case "chipDirect": return ppStart("startChipDirect", str(a, 0), "chipDirect", str(a, 1));
            // The PIN pad shows the message until the chip card is taken out.
            case "removeCard": {
                int ret = asInt(callJava("PPCoordinator", "startRemoveCard", str(a, 0)));
                return ret != 0 ? ret : asInt(callJava("PPCoordinator", "removeCard"));
            }
            // A table load: the acquirer's index and the load's time stamp, which each getCard gives again.
            case "loadTableInit": {
                tableStamp = new java.text.SimpleDateFormat("yyMMddHHmm", Locale.US).format(new java.util.Date());
                return asInt(callJava("PPCoordinator", "tableLoadInit", str(a, 0).substring(0, 2) + tableStamp));
            }
            case "loadTableRec": return asInt(callJava("PPCoordinator", "tableLoadRec", (Object) str(a, 0).getBytes(StandardCharsets.ISO_8859_1)));
            case "loadTableEnd": return asInt(callJava("PPCoordinator", "tableLoadEnd"));
            default: return null;
        }
    }

    /** 1 while a card waits to be read: a swipe the Java side reported, a chip in the slot or a contactless card. */
    private int checkSmart() {
        if (!magListener) {
            callJava("EventCoordinator", "startMagneticListener");
            magListener = true;
        }
        if (getVar("PPCardType").equals("magnetic")) {
            swipe = new String[]{getVar("track1"), getVar("track2"), getVar("track3"), getVar("trackerr")};
            setVar("PPCardType", "");
        }
        if (swipe != null || asInt(callJava("SmartcardCoordinator", "detectCard", 0)) > 0) return 1;
        // A contactless card on the reader: getCard reads it through the PIN pad (contactless on).
        callJava("ContactlessCoordinator", "open");
        return asInt(callJava("ContactlessCoordinator", "detectCard", 1, 1L)) == 1 ? 1 : 0;
    }

    /**
     * A pending swipe is the card read (PPCardType "magnetic"); otherwise the PIN pad reads one
     * (StartGetCard/GetCard) and its output fills PPCardType, the tracks and the PP* card data.
     */
    private int getCard(String aids) {
        if (swipe != null) {
            String[] t = swipe;
            swipe = null;
            setVar("PPCardType", "magnetic");
            setVar("track1", t[0]);
            setVar("track2", t[1]);
            setVar("track3", t[2]);
            setVar("trackerr", t[3]);
            return 0;
        }
        String amount = getVar("PWGCVAL");
        // The applications asked for: a count, then each as its acquirer and index ("0301").
        int count = aids.matches("\\d\\d.*") ? Math.min(parseInt(aids.substring(0, 2)), (aids.length() - 2) / 4) : 0;
        String in = (count > 0 ? aids.substring(2, 4) : "00") + "99" + (amount.isEmpty() ? "000000000000" : amount)
                + new java.text.SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new java.util.Date())
                + tableStamp + (count > 0 ? aids.substring(0, 2 + 4 * count) : "00");
        int ret = asInt(callJava("PPCoordinator", "startGetCard", in));
        if (ret != 0) return ret;
        Object result = callJava("PPCoordinator", "getCard");
        String out = ppOutput(result);
        if (out.length() >= 300) {
            int p = 9;
            setVar("PPCardType", out.substring(0, 2));
            setVar("PPSelecApp", out.substring(3, 5));
            setVar("PPAcquirer", out.substring(5, 7));
            setVar("PPApplic", out.substring(7, 9));
            setVar("track1", out.substring(p + 2, p + 2 + parseInt(out.substring(p, p + 2))));
            p += 78;
            setVar("track2", out.substring(p + 2, p + 2 + parseInt(out.substring(p, p + 2))));
            p += 39;
            setVar("track3", out.substring(p + 3, p + 3 + parseInt(out.substring(p, p + 3))));
            p += 107;
            setVar("PPPAN", out.substring(p + 2, p + 2 + parseInt(out.substring(p, p + 2))));
            p += 23;
            setVar("PPApplicLabel", out.substring(p, p + 16).trim());
            setVar("PPService", out.substring(p + 16, p + 19).trim());
            setVar("PPCHName", out.substring(p + 19, p + 45).trim());
            setVar("PPExpDate", out.substring(p + 45, p + 51));
            setVar("trackerr", "000");
        }
        return ppCode(result);
    }

    /**
     * The chip's first decision (StartGoOnChip/GoOnChip): amount, cashback and the options (blacklist,
     * online, PIN method and key index), no working key (DUKPT), the risk data, no acquirer data, then
     * the tags asked for. The output gives PPFlags, the PIN block (in the named variable), PPKSN and the tags.
     */
    private int goOnChip(List<Object> a) {
        String tags = str(a, 5);
        String in = str(a, 1) + str(a, 2) + str(a, 3) + String.format(Locale.US, "%32s%-21.21s", "", str(a, 7)) + "000";
        int ret = asInt(callJava("PPCoordinator", "startGoOnChip", in, String.format(Locale.US, "%03d", tags.length() / 2) + tags));
        if (ret != 0) return ret;
        Object result = callJava("PPCoordinator", "goOnChip");
        String out = ppOutput(result);
        if (out.length() >= 45) {
            setVar("PPFlags", out.substring(0, 6));
            setVar(str(a, 0), out.substring(6, 22));
            setVar("PPKSN", out.substring(22, 42));
            putTags(out.substring(45, Math.min(out.length(), 45 + 2 * parseInt(out.substring(42, 45)))));
        }
        return ppCode(result);
    }

    /**
     * The chip's final decision (FinishChip) on the host's answer: the input's communication flag,
     * response code and issuer data, no acquirer data, then the tags asked for. PPResult is the
     * decision ("0" approved) and the tags are set as with goOnChip.
     */
    private int finishChip(String input, String tags) {
        int issuer = input.length() >= 7 ? parseInt(input.substring(4, 7)) : 0;
        String in = input.substring(0, Math.min(input.length(), 7 + 2 * issuer)) + "000";
        Object result = callJava("PPCoordinator", "finishChip", in, String.format(Locale.US, "%03d", tags.length() / 2) + tags);
        String out = ppOutput(result);
        if (out.length() >= 4) {
            setVar("PPResult", out.substring(0, 1));
            putTags(out.substring(4, Math.min(out.length(), 4 + 2 * parseInt(out.substring(1, 4)))));
        }
        return ppCode(result);
    }

    /**
     * The PIN entry (StartGetPIN/GetPIN): the key type (DUKPT3DES is method 3) and index, the PAN, 4 up to
     * the given number of digits and the prompt the script left in ppPinScreenText2. The PIN block goes
     * into the named variable and its KSN into PPKSN.
     */
    private int getPin(List<Object> a) {
        String type = str(a, 2);
        String pan = str(a, 3);
        int method = (type.startsWith("DUKPT") ? 2 : 0) + (type.endsWith("3DES") ? 1 : 0);
        int ret = asInt(callJava("PPCoordinator", "startGetPIN", String.format(Locale.US, "%d%02d%32s%02d%-19s1%02d%02d%-32.32s",
                method, asInt(str(a, 1)), "", pan.length(), pan, 4, asInt(str(a, 4)), getVar("ppPinScreenText2"))));
        if (ret != 0) return ret;
        Object result = callJava("PPCoordinator", "getPIN");
        String out = ppOutput(result);
        setVar(str(a, 0), out.substring(0, Math.min(16, out.length())));
        setVar("PPKSN", out.substring(Math.min(16, out.length())));
        return ppCode(result);
    }

    /** The PIN pad's data ("00"): maker, model (its last character C when it reads contactless cards), firmware and application version. */
    private int getInfo(String in) {
        Object result = callJava("PPCoordinator", "getInfo", in);
        String out = ppOutput(result);
        if (out.length() >= 80) {
            setVar("PPManuf", out.substring(0, 20));
            setVar("PPHWVer", out.substring(20, 40));
            setVar("PPFWVer", out.substring(40, 60));
            setVar("PPAppVer", out.substring(64, 80));
        }
        return ppCode(result);
    }

    /** A PinPadResult's code (invalid when there is none). */
    private int ppCode(Object result) {
        return result == null ? INVALID : asInt(invoke(result, "getResultCode"));
    }

    /** A PinPadResult's output on PP_OK, else "". */
    private String ppOutput(Object result) {
        return ppCode(result) == 0 ? asString(invoke(result, "getOutput")) : "";
    }

    /** A PinPadResult's code; on PP_OK its output (from the given position) goes into the named variable, else "". */
    private int ppResult(Object result, String var, int from) {
        String out = ppOutput(result);
        setVar(var, out.length() >= from ? out.substring(from) : "");
        return ppCode(result);
    }

    /** A command the PIN pad starts and then runs (its Start, then its Get), the output going into the named variable. */
    private int ppStart(String start, String in, String get, String var) {
        int ret = asInt(callJava("PPCoordinator", start, in));
        return ret != 0 ? ret : ppResult(callJava("PPCoordinator", get), var, 0);
    }

    /** Each tag of a TLV list (hex) becomes the variable of its name, holding its value; the whole list is PPTags. */
    private void putTags(String tlv) {
        setVar("PPTags", tlv);
        int p = 0;
        while (p + 4 <= tlv.length()) {
            int tagEnd = p + ((Integer.parseInt(tlv.substring(p, p + 2), 16) & 0x1F) == 0x1F ? 4 : 2);
            int len = Integer.parseInt(tlv.substring(tagEnd, tagEnd + 2), 16);
            int value = tagEnd + 2;
            if (len == 0x81) {
                len = Integer.parseInt(tlv.substring(value, value + 2), 16);
                value += 2;
            }
            setVar(tlv.substring(p, tagEnd), tlv.substring(value, Math.min(tlv.length(), value + 2 * len)));
            p = value + 2 * len;
        }
    }

    // ---------------------------------------------------------------- typed results

    public String asString(Object o) {
        if (o == null) return "";
        if (o instanceof Double) return com.renmevik.wmlsjava.String.toString((Double) o);
        return String.valueOf(o);
    }

    public int asInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        if (o instanceof String) return parseInt((String) o) == INVALID ? 0 : parseInt((String) o);
        return 0;
    }

    public boolean asBoolean(Object o) {
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof Number) return ((Number) o).doubleValue() != 0;
        return "true".equals(o);
    }

    public double asDouble(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof String) return parseFloat((String) o);
        return 0;
    }

    // ---------------------------------------------------------------- C strings (ISO-8859-1, as com.sylefen.pwhal.common.util.Util encodes them)

    public static String fromC(byte[] b) {
        if (b == null) return "";
        int len = b.length;
        while (len > 0 && b[len - 1] == 0) len--;
        return new String(b, 0, len, StandardCharsets.ISO_8859_1);
    }

    public static byte[] toC(String s) {
        return (s == null ? "" : s).getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] hex(String h) {
        h = h.trim();
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    // ---------------------------------------------------------------- RecordStore

    /** A named store of text records: ids count up from 1 and a deleted id is not given again. */
    private static final class Store {
        final java.util.TreeMap<Integer, String> records = new java.util.TreeMap<>();
        int nextId = 1;
    }

    /** An open store: the view it sees (records whose field equals a key), its order and its search position. */
    private static final class Handle {
        final Store store;
        String viewKey;
        int viewPos;
        String viewSep;
        int orderPos = -1;
        String orderSep;
        int cursor;

        Handle(Store store) {
            this.store = store;
        }

        List<Integer> view() {
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<Integer, String> e : store.records.entrySet()) {
                if (viewKey == null || field(e.getValue(), viewPos, viewSep).equals(viewKey)) ids.add(e.getKey());
            }
            if (orderPos >= 0) ids.sort(java.util.Comparator.comparing(id -> field(store.records.get(id), orderPos, orderSep)));
            return ids;
        }

        /** The id after the given one in the view, or invalid. */
        int after(int id) {
            List<Integer> ids = view();
            int at = ids.indexOf(id);
            for (int i = at + 1; i < ids.size(); i++) {
                if (at >= 0 || ids.get(i) > id) return cursor = ids.get(i);
            }
            return INVALID;
        }

        static String field(String record, int pos, String sep) {
            return com.renmevik.wmlsjava.String.elementAt(record, pos, sep);
        }
    }

    private final Map<String, Store> stores = new ConcurrentHashMap<>();
    private final Map<Integer, Handle> handles = new ConcurrentHashMap<>();
    private int nextHandle = 1;

    /** The terminal's record stores, kept in memory; a failed call answers invalid. */
    private synchronized Object recordStore(String f, List<Object> a) {
        switch (f) {
            case "openStore": {
                Store s = stores.get(str(a, 0));
                if (s == null && !bool(a, 1)) return INVALID;
                if (s == null) stores.put(str(a, 0), s = new Store());
                handles.put(nextHandle, new Handle(s));
                return nextHandle++;
            }
            case "createDatabase": {
                // A store built from the load's text file ("i:func.txt" is i/func.txt), one record a line.
                Store s = new Store();
                try {
                    for (String line : java.nio.file.Files.readAllLines(loadFile(str(a, 1)).toPath(), StandardCharsets.UTF_8)) {
                        if (!line.isEmpty()) s.records.put(s.nextId++, line);
                    }
                } catch (java.io.IOException e) {
                    return INVALID;
                }
                stores.put(str(a, 0), s);
                return 1;
            }
            case "deleteStore": return stores.remove(str(a, 0)) == null ? 0 : 1;
            case "defragStore": return 1;
            default: break;
        }
        Handle h = handles.get(num(a, 0));
        if (h == null) return INVALID;
        java.util.TreeMap<Integer, String> records = h.store.records;
        int id = num(a, 1);
        switch (f) {
            case "closeStore": handles.remove(num(a, 0)); return 1;
            case "addRecord": records.put(h.store.nextId, str(a, 1)); return h.store.nextId++;
            case "addRecordFromVars": {
                StringBuilder sb = new StringBuilder();
                for (String n : str(a, 1).split(";")) {
                    if (!n.isEmpty()) sb.append(sb.length() == 0 ? "" : "&").append(n).append('=').append(getVar(n));
                }
                records.put(h.store.nextId, sb.toString());
                return h.store.nextId++;
            }
            case "setRecord": return records.replace(id, str(a, 2)) == null ? 0 : 1;
            case "deleteRecord": return records.remove(id) == null ? 0 : 1;
            case "getRecord": return records.containsKey(id) ? records.get(id) : "";
            case "getVarFromRecord": return pairValue(records.containsKey(id) ? records.get(id) : "", str(a, 2));
            case "setVarsFromRecord": {
                if (!records.containsKey(id)) return 0;
                putPairs(records.get(id), "&");
                return 1;
            }
            case "getNumRecords": return h.view().size();
            case "getNextRecordId": return h.after(id);
            case "findFirstRecord": return h.after(0);
            case "findNextRecord": return h.after(h.cursor);
            case "findRecord": {
                for (int at = bool(a, 4) ? h.after(h.cursor) : h.after(0); at != INVALID; at = h.after(at)) {
                    if (Handle.field(records.get(at), num(a, 2), str(a, 3)).equals(str(a, 1))) return at;
                }
                return INVALID;
            }
            case "setView": case "setFilterView": {
                h.viewKey = str(a, 1);
                h.viewPos = num(a, 2);
                h.viewSep = str(a, 3);
                h.cursor = 0;
                return h.view().size();
            }
            case "setOrderKey": {
                h.orderPos = num(a, 1);
                h.orderSep = str(a, 2);
                return 1;
            }
            case "deleteView": {
                List<Integer> ids = h.view();
                for (int at : ids) records.remove(at);
                return ids.size();
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- ISO and the acquirer host
    private boolean connected;
    private int hostReference;
    private String hostSent = "";

    /**
     * The ISO library's exchanges go to the acquirer's host, a server that can't be had: a plain
     * stand-in host answers at once (see hostAnswer). The hex helpers work as Lang's; message
     * building and sockets have nothing to do and return the neutral values.
     */
    private Object iso(String f, List<Object> a) {
        switch (f) {
            case "hexToChar": case "charToHex": case "hexToInt": case "intToHex": return lang(f, a);
            case "connect": return 1;
            case "buildMessage": hostSent = str(a, 0); return null;
            case "receiveMessage": return hostAnswer(str(a, 1));
            case "transactMessage": hostSent = str(a, 2); return hostAnswer(str(a, 6));
            default: return null;
        }
    }

    /**
     * The host approves every request: the answer's fields (listed by number) echo the request's
     * standard ones, with the host's time and date (r12, r13), a reference (r37), an approval code
     * (r38) and 00 (r39). Initialization (0800, 900000) also gets the terminal's table 01 in r60, the
     * merchant's name in r43 and the working keys in r62. A request with a MAC (f64) gets one (r64).
     */
    private int hostAnswer(String fields) {
        for (String name : fields.split(";")) {
            String n = name.trim().replaceAll("\\D", "");
            if (!n.isEmpty() && Integer.parseInt(n) < 60) setVar("r" + n, getVar("f" + n));
        }
        String mti = getVar("f0");
        if (mti.matches("\\d{4}")) setVar("r0", String.format(Locale.US, "%04d", Integer.parseInt(mti) + 10));
        java.util.Date now = new java.util.Date();
        setVar("r12", new java.text.SimpleDateFormat("HHmmss", Locale.US).format(now));
        setVar("r13", new java.text.SimpleDateFormat("yyMMdd", Locale.US).format(now));
        setVar("r37", String.format(Locale.US, "%012d", ++hostReference));
        setVar("r38", String.format(Locale.US, "%06d", hostReference));
        setVar("r39", "00");
        String proc = getVar("f3");
        if (mti.equals("0800") && proc.equals("900000")) {
            setVar("r60", terminalTable(getVar("r13") + getVar("r12")));
            setVar("r3", "900101");
            // The merchant's name (25), city (13) and country, and the working keys (r62 sub-fields 06 PAN, 08 MAC).
            setVar("r43", String.format(Locale.US, "%-25.25s%-13sPE", "TIENDA " + getVar("WAComercio"), "LIMA"));
            setVar("r62", "0018" + toHex(toC("06")) + HOST_PAN_KEY + "0018" + toHex(toC("08")) + HOST_MAC_KEY);
        } else if (mti.equals("0800") && proc.matches("900[12]\\d\\d")) {
            // The EMV tables, one record an answer: r3 asks for the next one, then for the keys, then ends.
            int n = Math.max(1, Math.min(parseInt(proc.substring(4)), HOST_AIDS.length));
            boolean aids = proc.charAt(3) == '1';
            setVar("r63", aids ? aidTable(HOST_AIDS[n - 1], HOST_PRODUCTS[n - 1]) : keyTable(HOST_AIDS[n - 1].substring(0, 10)));
            setVar("r3", n < HOST_AIDS.length ? proc.substring(0, 4) + "01" : aids ? "900201" : "900301");
        }
        if (!hostRules(mti, proc)) return -824;
        String f48 = getVar("f48");
        if (listed(hostSent, "48") && f48.matches("[01]\\d\\d0{8}.*") && parseInt(f48.substring(1, 3)) > 0) {
            // An installment sale: the installment amount (total / installments) at 3-10.
            setVar("r48", f48.substring(0, 3) + String.format(Locale.US, "%08d", Long.parseLong("0" + getVar("f4")) / parseInt(f48.substring(1, 3))) + f48.substring(11));
        }
        String card = listed(hostSent, "2") ? "f2" : listed(hostSent, "35") ? "f35" : "";
        if (!card.isEmpty() && !getVar(card).isEmpty()) {
            System.out.println("host stand-in: " + mti + " " + proc + " " + card + " card " + hostDecrypt(getVar(card))
                    + (listed(hostSent, "64") ? hostMac(false, fields).equals(getVar("f64")) ? ", MAC ok" : ", MAC wrong" : ""));
        }
        // A request with a MAC gets one: the terminal checks it.
        if (listed(hostSent, "64") && !getVar("f64").isEmpty()) setVar("r64", hostMac(true, fields));
        return 0;
    }

    /** The cards of the pre-authorizations the host approved, by their ID (r48), and their operations (preAuthOp). */
    private final Map<String, String> preAuthCards = new ConcurrentHashMap<>();
    private final Map<String, String> preAuthOps = new ConcurrentHashMap<>();

    /**
     * What the host does beyond approving: a reversal (0400) is printed and approved; the amount of
     * system property host.decline.amount (the request's f4 digits, i.e. cents: 510 is 5.10) is
     * declined (51), that of host.noanswer.amount gets no answer; table 04 (the services) after the
     * EMV keys; a service request's answer (r61); a pre-authorization's ID (r48) and its card for
     * Ampliación and Confirmación with that ID, which are declined (r39 12) for an unknown ID;
     * Confirmación's r48 lists the pre-authorization and the Ampliaciones approved with that ID.
     */
    private boolean hostRules(String mti, String proc) {
        if (mti.equals("0400")) {
            System.out.println("host: reversal 0400 received, trace " + getVar("f11") + ", amount " + getVar("f4") + ": approved");
            return true;
        }
        long amount = getVar("f4").matches("\\d+") ? Long.parseLong(getVar("f4")) : -1;
        if (amount == Long.getLong("host.noanswer.amount", -2L)) {
            setVar("r39", "");
            return false;
        }
        if (amount == Long.getLong("host.decline.amount", -2L)) setVar("r39", "51");
        if (mti.equals("0800") && proc.matches("9003\\d\\d")) {
            setVar("r63", servicesTable());
            setVar("r3", "900300");
        } else if (proc.equals("110000") || proc.equals("410000")) {
            // The services' answer (posserv3.formatDatosPOS): screen lines split by '@', '!', one
            // skipped byte and the receipt's lines (0F450E the merchant, 1E large), '!'.
            String pay = String.format(Locale.US, "%012d", amount > 0 ? amount : 2500);
            String shown = getVar("f61").substring(0, Math.min(8, getVar("f61").length()));
            setVar("r4", pay);
            setVar("r61", toHex(toC("SERVICIO " + shown + "@IMPORTE " + formatCurrency(pay, false) + "!")) + "00"
                    + "0F450E" + toHex(toC("\u001ePAGO DE SERVICIO\nEMPRESA/FUNCION " + shown + "\nIMPORTE " + formatCurrency(pay, false)
                    + "\nOPERACION " + getVar("r37") + "\n")) + "21");
        } else if (proc.equals("170000") && getVar("r39").equals("00")) {
            setVar("r48", getVar("r38"));
            preAuthCards.put(getVar("r38"), hostDecrypt(getVar(listed(hostSent, "2") ? "f2" : "f35")));
            preAuthOps.put(getVar("r38"), preAuthOp(amount, '0'));
        } else if (proc.equals("180000") || proc.equals("190000")) {
            String card = preAuthCards.get(getVar("f48").trim());
            if (card == null) {
                setVar("r39", "12");
            } else {
                String sub = toHex(toC("07" + card.substring(0, Math.min(6, card.length())) + "*" + card.substring(Math.max(0, card.length() - 4))));
                setVar("r2", card);
                setVar("r48", proc.equals("190000") ? preAuthOps.get(getVar("f48").trim()) : getVar("f48").trim());
                setVar("r62", String.format(Locale.US, "%04d", sub.length() / 2) + sub);
                if (proc.equals("180000") && getVar("r39").equals("00")) preAuthOps.merge(getVar("f48").trim(), preAuthOp(amount, '1'), String::concat);
            }
        }
        return true;
    }

    /** An operation of a pre-authorization as Confirmación's r48 lists it (repAuth): date, time, amount (8 digits), type (0 the pre-authorization, 1 an Ampliación), approval code. */
    private String preAuthOp(long amount, char type) {
        return getVar("r13") + getVar("r12") + String.format(Locale.US, "%08d", amount) + type + getVar("r38");
    }

    /** The host's working keys (3DES), sent in clear at initialization: the terminal writes them at PIN pad key index PKEYSLOT 0. */
    private static final String HOST_PAN_KEY = "8A4C2E1F0B3D5A7C9E1F2A3B4C5D6E7F";
    private static final String HOST_MAC_KEY = "1F2E3D4C5B6A79880716253443526170";

    /** The card number of f2 or f35 (track 2), which the terminal encrypted (8-bit CFB, zero IV) under the PAN key. */
    private static String hostDecrypt(String field) {
        String clear = toHex(des("DESede/CFB8/NoPadding", javax.crypto.Cipher.DECRYPT_MODE, HOST_PAN_KEY, hex(field.replace("#", ""))));
        return clear.replaceAll("F$", "").replaceAll("D.*", "");
    }

    /**
     * The MAC of the request (f3) or the answer (r3, with r12, r13, r39 where asked): f4, f11, f41, f42
     * as sent, as text in hex padded with zeros to whole 8-byte blocks, ISO 9797-1 algorithm 3 under the MAC key.
     */
    private String hostMac(boolean answer, String asked) {
        StringBuilder text = new StringBuilder();
        for (String f : answer ? new String[]{"r3", "f4", "f11", "r12", "r13", "r39", "f41", "f42"} : new String[]{"f3", "f4", "f11", "f41", "f42"}) {
            if (!listed(f.startsWith("f") || f.equals("r3") ? hostSent : asked, f.substring(1))) continue;
            String v = getVar(f);
            text.append(f.equals("f42") && !v.isEmpty() ? String.format(Locale.US, "%-15s", v) : v);
        }
        StringBuilder d = new StringBuilder(toHex(toC(text.toString())));
        while (d.length() % 16 != 0) d.append('0');
        byte[] y = new byte[8];
        for (int i = 0; i < d.length(); i += 16) {
            byte[] block = hex(xor(d.substring(i, i + 16), toHex(y)));
            y = des("DESede/ECB/NoPadding", javax.crypto.Cipher.ENCRYPT_MODE, HOST_MAC_KEY.substring(0, 16) + (i + 16 < d.length() ? HOST_MAC_KEY.substring(0, 16) : HOST_MAC_KEY.substring(16)), block);
        }
        return toHex(y);
    }

    /** Whether a list of fields ("f0;f2;f3…") names field n. */
    private static boolean listed(String fields, String n) {
        return (";" + fields.replaceAll("[fr ]", "") + ";").contains(";" + n + ";");
    }

    private static byte[] des(String transformation, int mode, String key, byte[] data) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(transformation);
            javax.crypto.spec.SecretKeySpec k = new javax.crypto.spec.SecretKeySpec(hex(key + key.substring(0, 16)), "DESede");
            if (transformation.contains("CFB")) c.init(mode, k, new javax.crypto.spec.IvParameterSpec(new byte[8]));
            else c.init(mode, k);
            return c.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Table 04 as telecarga.parseEmpFunc reads it (hex): the order and last function, then each
     * function: company, function, its type (0-2 without a card, 3-5 with one), its name, and one
     * field (type, length, label); '!' starts the next function. Company 0062 (Canje's BENEF. BANCOS)
     * has a payment with a card (type 4: confirmed SI/NO), 0049 (BENEF. EMPRESAS) one without (type 1)
     * whose field is a 8-digit supply number.
     */
    private String servicesTable() {
        return "00010002" + serviceFunction("0062", "0001", "04", "PAGO CUOTA", "00", "NRO CREDITO")
                + "21" + serviceFunction("0049", "0002", "01", "PAGO RECIBO", "00", "SUMINISTRO");
    }

    private String serviceFunction(String company, String function, String type, String name, String fieldType, String label) {
        return company + function + type + toHex(toC(String.format(Locale.US, "%-16s", name))) + fieldType + "08"
                + toHex(toC(String.format(Locale.US, "%-16s", label)));
    }

    /** The applications the host's cards carry, and the CA key it signs them with (RSA, exponent 3). */
    private static final String[] HOST_AIDS = {"A0000000031010", "A0000000041010"};
    // Each brand's products (ActProdAID): 0x80 the acquirer's own brand (Visa), 0x10 pre-authorization, 0x08 installments.
    private static final String[] HOST_PRODUCTS = {"98", "18"};
    private String hostKey;

    /**
     * Table 02 as iniParse.parseRecordT02 reads it: an added AID with the default DOLs, a floor limit
     * of 5.00, a contactless transaction limit of 1.00, the other limits and the action codes zero,
     * and the brand's products (ActProdAID).
     */
    private String aidTable(String aid, String products) {
        return toHex(toC("A" + String.format(Locale.US, "%-16s", aid))) + "00000500" + "0002".repeat(3)
                + "0".repeat(30) + toHex(toC(String.format(Locale.US, "1%-32s%-32s", "9F0802", "9F3704")))
                + "00000100" + "0".repeat(2 * 8) + products;
    }

    /** Table 03 as iniParse.parseRecordT03 reads it: an added key, index 01, for the given RID. */
    private String keyTable(String rid) {
        synchronized (this) {
            if (hostKey == null) {
                try {
                    java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
                    g.initialize(new java.security.spec.RSAKeyGenParameterSpec(1024, java.math.BigInteger.valueOf(3)));
                    hostKey = ((java.security.interfaces.RSAPublicKey) g.generateKeyPair().getPublic()).getModulus().toString(16).toUpperCase(Locale.US);
                } catch (java.security.GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return toHex(toC("A")) + "01" + rid + "03" + String.format(Locale.US, "%04d", hostKey.length() / 2) + hostKey;
    }

    /**
     * Table 01, the terminal's parameters as iniParse.parseRecordT01 reads them (hex: text fields
     * as character codes, numeric ones as digits): this terminal's merchant, currency 604, the
     * host's date and time, and every option off but pre-authorization (extra functions 0x20);
     * both deferred option groups (option, days) 1-30, 2-60, 3-90, and terminal capabilities E0F8C8.
     */
    private String terminalTable(String dateTime) {
        return toHex(toC(String.format(Locale.US, "%-12s", getVar("WAComercio")))) + "0604" + toHex(toC(" "))
                + "0".repeat(2 * 6 * 7)
                + toHex(toC("0")) + "20" + "0".repeat(2 * (3 + 2 + 2))
                + toHex(toC("0" + dateTime + "      "))
                + "1302603900".repeat(2) + "0".repeat(2 * (8 + 1)) + "E0F8C8" + "0".repeat(2 * (5 + 4))
                + toHex(toC("0"))
                + "0".repeat(2 * (1 + 6 + 2 + 2 + 2 + 6 + 2 + 11));
    }
}
