/*
 * Tests the WMLScript library classes in com.renmevik.wmlsjava by calling them straight from Java
 * under Robolectric. The calls cover strings, numbers, URLs, record stores, dialogs, browser
 * variables, navigation, dates and input rows. Each test checks what a call returns, or reads the
 * stored value back through WMLBrowser.getVar, so browser variables are the main state the tests
 * touch. setUp builds a Wmls2Java before every test. The start-URL test saves VWGO and writes it
 * back through PwEngine.get() so it leaves that variable as it found it.
 */
package com.renmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;

import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Float;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.PwDialogInterface;
import com.renmevik.wmlsjava.RecordStore;
import com.renmevik.wmlsjava.SmartphonePrinter;
import com.renmevik.wmlsjava.StringNative;
import com.renmevik.wmlsjava.URL;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import prdposwebandroid.PwEngine;

/**
 * The WMLScript libraries as the pwjar scripts call them: each call goes as a command string or a
 * (libId, funcId) pair to the engine, whose stand-in serves the natives.
 */
@RunWith(RobolectricTestRunner.class)
public class WmlsLibrariesTest {

    @Before
    public void setUp() {
        // The scripts reach the engine through the static instance that the activity creates.
        new Wmls2Java();
    }

    @Test
    public void stringLibrary() {
        assertEquals(4, StringNative.length("abcd"));
        // format follows printf codes: "%.2f" rounds 3.14159 to 3.14, and "%5d" pads 42 to a width
        // of five with three leading spaces.
        assertEquals("3.14", com.renmevik.wmlsjava.String.format("%.2f", 3.14159));
        assertEquals("   42", com.renmevik.wmlsjava.String.format("%5d", 42));
        // A string argument "12" is accepted for %d, and "%%" gives one literal percent sign.
        assertEquals("Total: 12 %", com.renmevik.wmlsjava.String.format("Total: %d %%", "12"));
        // With false, thousands are grouped with commas and a dot marks decimals; with true the
        // two separators swap, so 1234.50 becomes 1.234,50.
        assertEquals("1,234,567.89", com.renmevik.wmlsjava.String.formatCurrency("1234567.89", false));
        assertEquals("1.234,50", com.renmevik.wmlsjava.String.formatCurrency("1234.50", true));
        // The encoded text is pinned as well as the round trip, so any change in alphabet or
        // padding shows.
        String encoded = com.renmevik.wmlsjava.String.encodeBase64("posweb");
        assertEquals("cG9zd2Vi", encoded);
        assertEquals("posweb", com.renmevik.wmlsjava.String.decodeBase64(encoded));
        // elementAt counts from zero: index 1 of "a;b;c" split at ";" is "b".
        assertEquals("b", StringNative.elementAt("a;b;c", 1, ";"));
        // An apostrophe inside an element or a %s argument comes back unchanged, with no escaping
        // added.
        assertEquals("D'ONOFRIO", StringNative.elementAt("ANA;D'ONOFRIO", 1, ";"));
        assertEquals("D'ONOFRIO", com.renmevik.wmlsjava.String.format("%s", "D'ONOFRIO"));
        // stats splits its error records at "^", a regex anchor: read as a pattern it would not split.
        assertEquals(3, com.renmevik.wmlsjava.String.setElementsPos("1200^54^91", "^", 2));
        // elementAtPos reads the elements that setElementsPos stored, so it only works after that
        // call; position 1 of "1200^54^91" is "54".
        assertEquals("54", com.renmevik.wmlsjava.String.elementAtPos(1));
        // An amount of ten million or more is plain text, not Java's "1.25E7" cut to six decimals.
        assertEquals("12500000.500000", com.renmevik.wmlsjava.String.toString(12500000.5));
    }

    @Test
    public void langAndFloatLibraries() {
        // parseInt reads leading digits and stops at the first other character, so "42abc" gives
        // 42. With no leading digit the result is Wmls2Java.invalid, but an empty string gives 0.
        assertEquals(42, Lang.parseInt("42abc"));
        assertEquals(Wmls2Java.invalid, Lang.parseInt("abc"));
        assertEquals(0, Lang.parseInt(""));
        assertEquals(2.5, Lang.parseFloat("2.5"), 0);
        assertEquals(5, Lang.abs(-5));
        assertEquals(7, Lang.max(2, 7));
        assertTrue(Lang.isInt("12"));
        assertFalse(Lang.isInt("x12"));
        // With true, intToHex gives eight upper-case hex digits padded with zeros: 26 is 1A, hence
        // "0000001A". hexToInt with the same flag reverses it.
        assertEquals("0000001A", Lang.intToHex(26, true));
        assertEquals(26, Lang.hexToInt("0000001A", true));
        // round takes a half upward (2.5 to 3), and floor goes toward negative infinity (-1.5 to
        // -2), not toward zero.
        assertEquals(3, Float.round(2.5));
        assertEquals(-2, Float.floor(-1.5));
        assertEquals(2, Float.ceil(1.2));
        assertEquals(1024.0, Float.pow(2, 10), 0);
        assertEquals(3.0, Float.sqrt(9), 0);
    }

    @Test
    public void urlLibrary() {
        // The space is encoded as %20 and the ampersand as %26, and unescapeString restores both.
        assertEquals("a%20b%26c", URL.escapeString("a b&c"));
        assertEquals("a b&c", URL.unescapeString("a%20b%26c"));
        // Each URL part comes back without its delimiter: no colon before the port, no "?" before
        // the query and no "#" before the fragment.
        assertEquals("host.example", URL.getHost("http://host.example:8080/p/q.wml?x=1#card"));
        assertEquals("8080", URL.getPort("http://host.example:8080/p/q.wml?x=1#card"));
        assertEquals("x=1", URL.getQuery("http://host.example:8080/p/q.wml?x=1#card"));
        assertEquals("card", URL.getFragment("http://host.example:8080/p/q.wml?x=1#card"));
    }

    @Test
    public void recordKeepsItsApostrophe() {
        // The store is deleted at the end so a later run does not find this record.
        int rs = RecordStore.openStore("rsQuote", true);
        int id = RecordStore.addRecord(rs, "D'ONOFRIO");
        assertEquals("D'ONOFRIO", RecordStore.getRecord(rs, id));
        RecordStore.deleteStore("rsQuote");
    }

    @Test
    public void buttonPressedAsTheDialogShowsEndsTheWait() throws Exception {
        // The listener presses the positive button inside onDialogAlert, before the dialog call
        // has returned, so the wait in Dialogs.alert must already count that press. The alert's
        // result is the listener's return value, the alert text.
        PwDialogInterface.OnRequestListener pressAtOnce = new PwDialogInterface.OnRequestListener() {
            public String onDialogMessage(String text) { return ""; }
            public String onDialogAlert(String text, IPWDialogActions actions) {
                actions.onPositiveButtonClick("");
                return text;
            }
            public String onDialogConfirm(String msg, String style, String labels, IPWDialogActions actions) { return ""; }
        };
        Dialogs.setOnRequestListener(pressAtOnce);
        SmartphonePrinter.setOnDialogListener(pressAtOnce);
        // The calls run on one worker thread with a five-second limit, so a wait that misses the
        // press fails by timeout instead of hanging the test. The second alert shows the first
        // press left no stale state.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        assertEquals("first", thread.submit(() -> Dialogs.alert("first")).get(5, TimeUnit.SECONDS));
        assertEquals("second", thread.submit(() -> Dialogs.alert("second")).get(5, TimeUnit.SECONDS));
        // SmartphonePrinter gets the same listener; with a line buffered, closeForReal must end
        // its dialog wait the same way, and it returns an empty string.
        SmartphonePrinter.printLn("VOUCHER");
        assertEquals("", thread.submit(SmartphonePrinter::closeForReal).get(5, TimeUnit.SECONDS));
        thread.shutdownNow();
    }

    @Test
    public void defaultApplicationWithoutStartUrlGivesNoUrl() {
        // VWGO is saved here and written back at the end through the engine.
        String start = WMLBrowser.getVar("VWGO");
        WMLBrowser.setVar("VWRESUME", "");
        WMLBrowser.setVar("VWGO", "");
        // With both VWRESUME and VWGO empty, going to the default application yields no URL, an
        // empty string.
        assertEquals("", Wmls2Java.goToApplication("pwmam://POSWEB"));
        PwEngine.get().setVar("VWGO", start);
    }

    @Test
    public void browserVariables() {
        // An unset variable reads as an empty string, not null.
        assertEquals("", WMLBrowser.getVar("vUnset"));
        WMLBrowser.setVar("vName", "José");
        assertEquals("José", WMLBrowser.getVar("vName"));
        // An int value is stored as its decimal text.
        WMLBrowser.setVar("vCount", 3);
        assertEquals("3", WMLBrowser.getVar("vCount"));
        // The list functions go through callListFunction.
        WMLBrowser.setVarList("vA;vB;", "1;$vCount;");
        // setVarList pairs names with values by position in the two ";" lists. The value "$vCount"
        // is replaced by vCount's current value, so vB becomes "3".
        assertEquals("1", WMLBrowser.getVar("vA"));
        assertEquals("3", WMLBrowser.getVar("vB"));
        // getVarFromStr looks up a key in a "name=value;" string, so "b" gives "2".
        assertEquals("2", WMLBrowser.getVarFromStr("a=1;b=2", "b"));
        // setEnv reports success with true, and the value can then be read through getVar.
        assertTrue(WMLBrowser.setEnv("WCount", 9));
        assertEquals("9", WMLBrowser.getVar("WCount"));
        // A script's setVar/setEnv value is substituted as it is stored.
        WMLBrowser.setVar("PMSCURR", "S/");
        WMLBrowser.setEnv("WASimMoneda", "$(PMSCURR)");
        assertEquals("S/", WMLBrowser.getVar("WASimMoneda"));
    }

    @Test
    public void goSubstitutesAndNamesTheNextCard() {
        WMLBrowser.setVar("P", "i:");
        // go substitutes $(P) and returns the resulting URL. goToURL then turns file vp1.wml and
        // card idleConfigurado3 into the name vp1_idleConfigurado3.
        String url = WMLBrowser.go("$(P)vp1.wml#idleConfigurado3");
        assertEquals("i:vp1.wml#idleConfigurado3", url);
        assertEquals("vp1_idleConfigurado3", Wmls2Java.goToURL("com.sylefen.pwjar", url));
        // A URL held in a variable: "$$PUIDLE" is stored as "$PUIDLE", which go resolves to PUIDLE's URL.
        WMLBrowser.setVar("PUIDLE", "$(P)go.wsc#goIdle()");
        WMLBrowser.setVar("VWBACK", "$$PUIDLE");
        assertEquals("i:go.wsc#goIdle()", WMLBrowser.go("$(VWBACK)"));
        // A MAM setenv URL (cfgConexion2.sendStats) leaves its values in the env.
        WMLBrowser.go("pwmam://POSWEB?action=setenv&WSENDSTATS=1&back=true");
        assertEquals("1", WMLBrowser.getVar("WSENDSTATS"));
    }

    @Test
    public void systemDates() {
        // The time text is 14 characters long, in the same shape as the "20371231235959" literal
        // below, and converting it back gives the same second.
        int now = com.renmevik.wmlsjava.System.currentTimeSecs();
        String text = com.renmevik.wmlsjava.System.seconds2Datetime(now);
        assertEquals(14, text.length());
        assertEquals(now, com.renmevik.wmlsjava.System.datetime2Seconds(text));
        assertTrue(com.renmevik.wmlsjava.System.isValidDate("20371231235959"));
        // An eight-character value with month 13 is rejected.
        assertFalse(com.renmevik.wmlsjava.System.isValidDate("20371340"));
        // Days count from 19700101 as day 0, so day 1 is 19700102, and date2Days reverses it.
        assertEquals("19700102", com.renmevik.wmlsjava.System.days2Date(1));
        assertEquals(1, com.renmevik.wmlsjava.System.date2Days("19700102"));
    }

    @Test
    public void inputRowKeepsOnlyWhatItsFormatAllows() {
        // processKey takes a row, a key and a cursor position. Row 0 has the "*N" format, so the
        // letter 'a' is dropped, and each kept digit is mirrored into vAmount at once.
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        WMLBrowser.setVar("vAmount", "");
        Wmls2Java.setInputAttribs(field, 0, "vAmount", "", "*N", "text", "right", "4", "4", "", "", "", "", "", "");
        Wmls2Java.processKey(0, '1', 0);
        Wmls2Java.processKey(0, 'a', 1);
        Wmls2Java.processKey(0, '2', 1);
        assertEquals("12", Wmls2Java.getInputValue(0));
        assertEquals("12", WMLBrowser.getVar("vAmount"));
        // Key 8 is backspace; at cursor 2 it removes the "2".
        Wmls2Java.processKey(0, 8, 2);
        assertEquals("1", Wmls2Java.getInputValue(0));
    }

    @Test
    public void currencyRowFillsFromTheRight() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        WMLBrowser.setVar("vAmountp", "");
        // In a currency row each digit enters at the right and shifts the earlier digits left past
        // a fixed dot. So "1" shows 0.01, "5" shows 0.15 and so on, and the cursor passed is
        // always the current text length.
        Wmls2Java.setInputAttribs(field, 1, "vAmountp", "", "NN\\.NN", "currency", "right", "", "12", "", "", "", "false", "", "");
        StringBuilder shown = new StringBuilder();
        for (char key : "15006".toCharArray()) {
            Wmls2Java.processKey(1, key, Wmls2Java.getInputValue(1).length());
            shown.append(Wmls2Java.getInputValue(1)).append(' ');
        }
        // The fifth digit does not fit the format's four codes.
        assertEquals("0.01 0.15 1.50 15.00 15.00 ", shown.toString());
        assertEquals("15.00", WMLBrowser.getVar("vAmountp"));
        // Backspace at position 5 drops the last digit and shifts the rest right, so 15.00 becomes
        // 1.50.
        Wmls2Java.processKey(1, 8, 5);
        assertEquals("1.50", Wmls2Java.getInputValue(1));
    }
}
