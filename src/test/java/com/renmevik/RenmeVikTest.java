/*
 * Robolectric tests that drive RenmeVik through its public commands. startLibrary builds the
 * library with a NiubizPlatModule and a callback that pushes every onResult string into the shared
 * queue, starts it, and keeps the first result. Each test then sends commands and uses onlyResult
 * to require exactly one result per command. Engine variables are checked with getVar to see the
 * parameters each command leaves and the settings start loads. One test also drives the main
 * looper to show and confirm a dialog.
 */
package com.renmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.sylefen.pwjar.NiubizPlatModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * RenmeVik as an app joins it: build, start, commands and variables, with the engine's stand-in
 * behind the native methods.
 */
@RunWith(RobolectricTestRunner.class)
public class RenmeVikTest {

    /**
     * Static, so the callback of any instance writes to the same queue; startLibrary clears it
     * before each start, so results from an earlier test are dropped.
     */
    private static final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private RenmeVik renmeVik;
    private String startResult;

    @Before
    public void startLibrary() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        renmeVik = new RenmeVik.Builder()
                .withContext(context)
                .withScreenWidth(480)
                .withScreenHeight(800)
                .withPlatModuleContract(new NiubizPlatModule(context))
                .build();
        renmeVik.setPwLibCallBack(new PWLibContract.PWLib.PWLibCallBack() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        });
        // Clearing before start means startResult is this start's result; it is null if none
        // arrives within 30 s, which startGivesOneResult reports.
        results.clear();
        renmeVik.start();
        startResult = results.poll(30, TimeUnit.SECONDS);
    }

    /** The result of the command just sent, then proof that no second one follows. */
    private String onlyResult() throws InterruptedException {
        // Waits up to 30 s for the first result. Any result arriving in the next 300 ms fails the
        // test as a duplicate.
        String result = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("no onResult", result);
        assertNull("a second onResult", results.poll(300, TimeUnit.MILLISECONDS));
        return result;
    }

    @Test
    public void startGivesOneResult() throws InterruptedException {
        assertNotNull("start gave no onResult", startResult);
        assertTrue(startResult, startResult.contains("FUNC=INICIALIZANDO_BROWSER"));
        assertNull("a second onResult", results.poll(300, TimeUnit.MILLISECONDS));
        // The start settings are loaded by then.
        assertEquals("i:", renmeVik.getVar("P"));
        assertEquals("i:go.wsc#idle()", renmeVik.getVar("PUIDLE"));
    }

    @Test
    public void callFunctionGivesOneResult() throws InterruptedException {
        // A generic "vers" command with empty parameters answers under the same FUNC name as
        // getVersion.
        renmeVik.genericCmd("vers", "");
        String result = onlyResult();
        assertTrue(result, result.startsWith("FUNC=vers&RESULT=0&VERSION="));
    }

    @Test
    public void commandSentFromOnResultGetsItsOwnResult() throws InterruptedException {
        // Replaces the start callback so that a command can be sent from inside onResult. The
        // nested tcom must arrive as its own result after vers, not merge into it.
        renmeVik.setPwLibCallBack(new PWLibContract.PWLib.PWLibCallBack() {
            @Override
            public void onResult(String result) {
                results.add(result);
                if (result.startsWith("FUNC=vers&")) {
                    renmeVik.testCommunication();
                }
            }
        });
        renmeVik.getVersion();
        String first = results.poll(30, TimeUnit.SECONDS);
        assertNotNull(first);
        assertTrue(first, first.startsWith("FUNC=vers&"));
        assertTrue(onlyResult().startsWith("FUNC=tcom&"));
    }

    @Test
    public void eachCommandGivesOneResultAndLeavesItsParameters() throws InterruptedException {
        // Parameters stay in engine variables after the command: the first argument is read back
        // as LECNum and the third as LPorta.
        renmeVik.init("123", "localhost", "8080", null);
        assertTrue(onlyResult().startsWith("FUNC=init&"));
        assertEquals("123", renmeVik.getVar("LECNum"));
        assertEquals("8080", renmeVik.getVar("LPorta"));

        renmeVik.getVersion();
        assertTrue(onlyResult().startsWith("FUNC=vers&"));
        renmeVik.testCommunication();
        assertTrue(onlyResult().startsWith("FUNC=tcom&"));
        // By position, the third argument becomes LValor, the seventh LCCInfo and the fourteenth
        // LOrderId.
        renmeVik.transact("CREDITO", "VISTA", "1000", null, null, null, "2", null, "1", null, null, null, "7", "42");
        assertTrue(onlyResult().startsWith("FUNC=tran&"));
        assertEquals("1000", renmeVik.getVar("LValor"));
        assertEquals("2", renmeVik.getVar("LCCInfo"));
        assertEquals("42", renmeVik.getVar("LOrderId"));
        // The sixth argument of preAuthorize becomes LDataExp.
        renmeVik.preAuthorize("500", null, null, null, null, "1230");
        assertTrue(onlyResult().startsWith("FUNC=prea&"));
        assertEquals("1230", renmeVik.getVar("LDataExp"));
        // The eleventh argument of cancel becomes LNSU.
        renmeVik.cancel("CREDITO", "VISTA", "1000", null, null, null, null, null, null, null, "99", "A1", null, null);
        assertTrue(onlyResult().startsWith("FUNC=canc&"));
        assertEquals("99", renmeVik.getVar("LNSU"));
        renmeVik.reprintLastTransactionReceipt("1");
        assertTrue(onlyResult().startsWith("FUNC=repr&"));
        renmeVik.printCustomerReceipt();
        assertTrue(onlyResult().startsWith("FUNC=printcust&"));
        renmeVik.deconfigure("0");
        assertTrue(onlyResult().startsWith("FUNC=dcfg&"));
        // After dcfg, LECNum reads as "", which is the same value as a variable that was never
        // set.
        assertEquals("", renmeVik.getVar("LECNum"));
    }

    @Test
    public void applicationResultAndReceiptsReachTheCaller() throws InterruptedException {
        // With PWLIBRESP set beforehand, the command's result is that string itself instead of a
        // FUNC=tran reply. The store receipt is read back through its own getter.
        renmeVik.setVar("PWLIBRESP", "PWRET=0&AUTH=123456");
        renmeVik.setVar("PWLIBRESP_CV_LOJA", "VIA LOJA");
        renmeVik.transact("CREDITO", null, "1000", null, null, null, null, null, null, null, null, null, null, null);
        assertEquals("PWRET=0&AUTH=123456", onlyResult());
        assertEquals("VIA LOJA", renmeVik.getPWLIBRESP_CV_LOJA());
    }

    @Test
    public void infoCode86ShowsItsDialog() throws InterruptedException {
        // TIMEOUT is in seconds of real time: long enough for a loaded machine to reach the OK.
        renmeVik.setVar("PWLIBRESP_INFO", "CODE=86&MESSAGE=Assine o comprovante&TIMEOUT=60");
        renmeVik.transact("CREDITO", null, "1000", null, null, null, null, null, null, null, null, null, null, null);

        AlertDialog dialog = null;
        // Polls up to 1500 times, running the looper and sleeping 10 ms between tries, because the
        // dialog is shown from a posted task.
        for (int i = 0; i < 1500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null) Thread.sleep(10);
        }
        assertNotNull("no dialog", dialog);
        assertEquals("Assine o comprovante", shadowOf(dialog).getMessage().toString());
        // The command's result waits for the dialog to be confirmed.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs the dialog's handlers, which release the waiting tran
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onlyResult().startsWith("FUNC=tran&"));
    }

    @Test
    public void variablesAndEnvRoundTrip() {
        // An unset variable reads as an empty string, not null.
        assertEquals("", renmeVik.getVar("NEVER_SET"));
        renmeVik.setVar("vTest", "abc");
        assertEquals("abc", renmeVik.getVar("vTest"));
        renmeVik.setEnv("WTest", "xyz");
        assertEquals("xyz", renmeVik.getEnv("WTest"));
        // One store: the scripts read env values with getVar.
        assertEquals("xyz", renmeVik.getVar("WTest"));
        renmeVik.showMessage(true);
        // showMessage(true) is seen in the engine as PPPFEEDBACK set to "1".
        assertEquals("1", renmeVik.getVar("PPPFEEDBACK"));
    }
}
