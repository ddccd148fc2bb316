package com.sylefen.pwjar.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pax.dal.PaxDevice;
import com.renmevik.RenmeVik;
import com.renmevik.SaleCardTest;
import com.renmevik.wmlsjava.WMLBrowser;
import com.sylefen.posweb_app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import prdposwebandroid.PwEngine;

/**
 * MainActivity as the launcher starts it: the engine's start leads to the cards, and the cards,
 * keys and drawer lead on through the scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void freshLibrary() throws Exception {
        // RenmeVik keeps one instance per process; each test starts its own activity as the view.
        Field instance = RenmeVik.class.getDeclaredField("pwLibInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The card reader flags are static too: an earlier test's home card leaves them set.
        MainActivity.isRunningStartpinpad = false;
        MainActivity.isRunningGetCard = false;
        // Terminal state: alarm 5 already scheduled (so the boot skips the statistics upload), a
        // version recorded, no app download in progress, not initialized (no merchant stored).
        PwEngine engine = PwEngine.get();
        engine.call("RecordStore.deleteStore('rsComercio')");
        engine.setVar("VWAL5", "20371231235959");
        engine.setVar("WOLDVER", "1");
        engine.setVar("WAPROGRESSTA", "0");
        engine.setVar("WASTATUS", "");
        engine.setVar("EXT", "");
        engine.setVar("EXTOP", "");
        engine.setVar("EXTMONTO", "");
        engine.setVar("EXTRESPONSE", "");
    }

    /** A card prompt leaves the card readers open and its poll running: both end, as in SaleCardTest. */
    @After
    public void stop() throws Exception {
        SaleCardTest.endBrowserThread();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.setup().get();
    }

    void startFromLauncher() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Runs the main looper until the shown card is of the given class (the scripts run on the browser thread). */
    <T extends Fragment> T waitForCard(Class<T> card) throws InterruptedException {
        return waitForCard(card, null);
    }

    /** As waitForCard, for a new card of the class: one that is not the given card, still shown. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T waitForCard(Class<T> card, Fragment shownBefore) throws InterruptedException {
        Fragment shown = null;
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
            if (card.isInstance(shown) && shown.isResumed() && shown != shownBefore) {
                return (T) shown;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("expected " + card.getSimpleName() + ", shown: "
                + (shown == null ? "nothing" : shown.getClass().getSimpleName()));
    }

    /** Types the keys into the shown card's field, key by key, as the keyboard does. */
    void type(String keys) {
        for (char key : keys.toCharArray()) {
            ((EditText) activity.findViewById(R.id.editTextValue1)).append(String.valueOf(key));
        }
    }

    /** Swipes the test card at the card prompt. */
    void swipe() throws InterruptedException {
        waitForCard(Pass_Card.class);
        PaxDevice.swipe("", "4761739001010010=29122011143804489", "");
    }

    /** Types the amount (in cents) on the shown amount entry, swipes a card and ends the approved sale (TERMINAR). */
    void swipedSale(String cents) throws InterruptedException {
        waitForCard(sale_enterAmount.class);
        type(cents + "\n");
        swipe();
        waitForCard(repSale_copiaCliente.class);
        activity.findViewById(R.id.bTerminarVenta).performClick();
    }

    /** Starts the app and opens MENU SISTEMA from the side menu's Menú técnico. */
    menuSist_menuSist openSystemMenu() throws InterruptedException {
        startFromLauncher();
        waitForCard(vp1_idleConfigurado.class);
        drawerButton(activity.getString(R.string.menu_menu_tecnico)).performClick();
        // No admin password is configured: the empty one opens the system menu (a script's go).
        waitForCard(menuSist_claveAdm.class).okClick();
        return waitForCard(menuSist_menuSist.class);
    }

    void waitForFinish() throws InterruptedException {
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    Button drawerButton(String text) {
        Button found = findButton((ViewGroup) activity.findViewById(R.id.drawer_layout), text);
        assertNotNull("no drawer button " + text, found);
        return found;
    }

    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void appStartShowsTheHomeCard() throws InterruptedException {
        startFromLauncher();
        vp1_idleConfigurado home = waitForCard(vp1_idleConfigurado.class);
        assertEquals(View.VISIBLE, home.view.findViewById(R.id.img).getVisibility());
    }

    @Test
    public void saleWalksFromAmountToTheCardPrompt() throws InterruptedException {
        PwEngine.get().setVar("WASTATUS", "7");
        startFromLauncher();
        sale_enterAmount amount = waitForCard(sale_enterAmount.class);
        EditText field = amount.view.findViewById(R.id.editTextValue1);
        // One key at a time, as the keyboard types: the field shows what the engine formats.
        for (char key : "1500\n".toCharArray()) {
            field.append(String.valueOf(key));
        }
        waitForCard(Pass_Card.class);
    }

    @Test
    public void backReturnsFromReprintToTheOperationsMenu() throws InterruptedException {
        startFromLauncher();
        waitForCard(vp1_idleConfigurado.class);
        drawerButton(activity.getString(R.string.menu_reimpresion)).performClick();
        waitForCard(menuOper_reimpresion.class);
        activity.onBackPressed();
        waitForCard(menuOper_menuOperaciones.class);
    }

    @Test
    public void backReturnsFromASystemSubmenuToTheSystemMenu() throws InterruptedException {
        // ACTUALIZAR BINES DIFERIDOS, whose back target is the system menu.
        openSystemMenu().click(12);
        waitForCard(menuSist_menuBinesDif.class);
        activity.onBackPressed();
        waitForCard(menuSist_menuSist.class);
    }

    @Test
    public void backThroughVWBACKKeepsTheDeckOfABareCardLink() throws InterruptedException {
        // CARGA MANUAL PARAMETROS, CONFIGURACION COMERCIO, %PROPINA (a card of another deck), back, back.
        openSystemMenu().click(11);
        waitForCard(menuSist_menuCargaManual.class).click(1);
        waitForCard(menuSist_menuConfigComercio.class).click(24);
        waitForCard(cfgComercio_changePcPropina.class);
        activity.onBackPressed();
        waitForCard(menuSist_menuConfigComercio.class);
        activity.onBackPressed();
        // AUTO CIERRE is the bare "#updateAutoCierre": a card of the deck back went to.
        waitForCard(menuSist_menuCargaManual.class).click(6);
        waitForCard(menuSist_updateAutoCierre.class);
    }

    /** AGREGAR COMERCIO on a terminal that has no merchant store yet asks to confirm the new merchant. */
    @Test
    public void addingTheFirstMerchantAsksToConfirmIt() throws InterruptedException {
        menuSist_menuSist menu = openSystemMenu();
        PwEngine.get().call("RecordStore.deleteStore('rsComercio')");
        menu.click(11);
        waitForCard(menuSist_menuCargaManual.class).click(3);
        waitForCard(cfgTBCom_addComercio.class);
        type("123456789\n");
        waitForCard(cfgTBCom_confAddDelComercio.class);
    }

    @Test
    public void drawerCierreAsksToConfirmTheSettlement() throws InterruptedException {
        startFromLauncher();
        waitForCard(vp1_idleConfigurado.class);
        drawerButton(activity.getString(R.string.menu_cierre)).performClick();
        cierre_confirmCierre confirm = waitForCard(cierre_confirmCierre.class);
        TextView question = confirm.getView().findViewById(R.id.tvPregunta);
        assertEquals(activity.getString(R.string.pregunta_cierre), question.getText().toString());
    }

    @Test
    public void externalCallReturnsItsResultToTheCaller() throws InterruptedException {
        start(new Intent(Intent.ACTION_MAIN).putExtra("PWRIPARAMS", "EXTOP=5&EXTCALLER=ecr"));
        waitForFinish();
        assertTrue("the activity did not finish", activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(MainActivity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Intent.ACTION_VIEW, result.getAction());
        assertEquals("posweb://response/?EXTCALLER=niubiz&EXTRES=00&LIS=", result.getDataString());
    }

    @Test
    public void hardwareDigitReachesTheShownCard() throws InterruptedException {
        startFromLauncher();
        vp1_idleConfigurado home = waitForCard(vp1_idleConfigurado.class);
        activity.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertEquals("keypad", WMLBrowser.getVar("userevent"));
        assertEquals("5", WMLBrowser.getVar("userkey"));
    }

    @Test
    public void libraryInfoMessageShowsAnAlert() throws InterruptedException {
        startFromLauncher();
        waitForCard(vp1_idleConfigurado.class);
        // The application leaves an INFO message for the next library command (code 86: the
        // contactless card asks for a signature).
        WMLBrowser.setVar("PWLIBRESP_INFO", "CODE=86&MESSAGE=FIRME EL COMPROBANTE&TIMEOUT=5");
        RenmeVik.getPwLibInstance().genericCmd("vers", "");
        Dialog dialog = null;
        for (int i = 0; i < 1500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("FIRME EL COMPROBANTE", message.getText().toString());
    }

    @Test
    public void exitScreenShowsTheBrowsersMessage() throws InterruptedException {
        startFromLauncher();
        waitForCard(vp1_idleConfigurado.class);
        // As the browser does when it leaves: the exit screen handler gets its message.
        Object browserActions = PwEngine.get().getJavaObj("Java2CBrowserActionsIMP");
        ((br.com.sollavex.android.porting.posweb.components.java2c.Java2CBrowserActionsIMP) browserActions)
                .handleExitScreen("\nPOSWEB FINALIZADO");
        ExitScreenFragment exit = waitForCard(ExitScreenFragment.class);
        TextView message = exit.getView().findViewById(com.sylefen.pwjar.R.id.exitScreenMsg);
        assertEquals("POSWEB FINALIZADO", message.getText().toString());
    }

    @Test
    public void externalSaleCancelledAtTheCardPromptAnswers13() throws InterruptedException {
        PwEngine.get().setVar("WASTATUS", "7");
        start(new Intent(Intent.ACTION_MAIN).putExtra("PWRIPARAMS", "EXTOP=1&EXTMONTO=1500"));
        waitForCard(Pass_Card.class);
        activity.onBackPressed();
        waitForFinish();
        assertTrue("the activity did not finish", activity.isFinishing());
        assertEquals("posweb://response/?EXTCALLER=niubiz&EXTRES=13", shadowOf(activity).getResultIntent().getDataString());
    }

    @Test
    public void menuChoiceWithoutTargetKeepsTheCard() throws InterruptedException {
        startFromLauncher();
        waitForCard(vp1_idleConfigurado.class);
        drawerButton(activity.getString(R.string.menu_reimpresion)).performClick();
        menuOper_reimpresion menu = waitForCard(menuOper_reimpresion.class);
        // Position 2 has no case: nothing is asked to go anywhere, so the menu stays.
        menu.click(2);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) == menu);
    }

    @Test
    public void linkWithoutQueryToTheRunningAppShowsTheHomeCard() throws InterruptedException {
        startFromLauncher();
        vp1_idleConfigurado home = waitForCard(vp1_idleConfigurado.class);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("posweb://call")));
        waitForCard(vp1_idleConfigurado.class, home);
    }

    @Test
    public void timedTermsCardLeavesWhenItsTimeRunsOut() throws InterruptedException {
        startFromLauncher();
        vp1_idleConfigurado home = waitForCard(vp1_idleConfigurado.class);
        // WAERRTMR is in tenths of a second: the card leaves for WAAPPTCTMR after 3 s.
        WMLBrowser.setVar("WAERRTMR", "30");
        WMLBrowser.setVar("WAAPPTCTMR", "$(P)vp1.wml#idleConfigurado");
        WMLBrowser.setVar("vPWNMST", "");
        WMLBrowser.go("$(P)idle.wml#apptctmr");
        activity.endFragment();
        waitForCard(idle_apptctmr.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitForCard(vp1_idleConfigurado.class, home);
    }

    @Test
    public void quickPaymentChoiceIsKeptForTheProfile() throws InterruptedException {
        startFromLauncher();
        waitForCard(vp1_idleConfigurado.class);
        WMLBrowser.go("$(P)menuQA.wml#pr");
        activity.endFragment();
        waitForCard(menuQA_pr.class).click(2);
        waitForCard(vp1_idleConfigurado.class);
        assertEquals("2", WMLBrowser.getVar("WAPAGORAPIDO"));
    }

    void startInitialized() throws InterruptedException {
        startFromLauncher();
        waitForCard(vp1_idleConfigurado.class);
        // As the lote card does once the merchant (an initialization, vTipoTrx 0: the EMV tables are
        // loaded at its end), password, serial and reference are entered.
        WMLBrowser.setVar("vTipoTrx", "0");
        WMLBrowser.go("$(P)ini.wsc#goLote()");
        activity.endFragment();
        waitForCard(sale_enterAmount.class);
    }

    @Test
    public void initializationWithTheHostMakesTheSaleTheHomeCard() throws InterruptedException {
        startInitialized();
        assertEquals("7", WMLBrowser.getVar("WASTATUS"));
    }

    @Test
    public void externalSaleCalledWhileRunningAnswers00() throws InterruptedException {
        startInitialized();
        // The ECR calls the running single-top activity: Android hands it the new intent.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("PWRIPARAMS", "EXTOP=1&EXTMONTO=000000000750&EXTCALLER=ecr"));
        swipe();
        waitForCard(repSale_copiaCliente.class);
        activity.findViewById(R.id.bTerminarVenta).performClick();
        waitForFinish();
        String result = shadowOf(activity).getResultIntent().getDataString();
        assertTrue(result, result.contains("&EXTRES=00&") && result.contains("&IMP=7.50&") && result.contains("&MRH=APROBADA&"));
    }
}
