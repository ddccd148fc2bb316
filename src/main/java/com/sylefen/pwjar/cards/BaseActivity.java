/*
 * Hosts the card fragments that the WML scripts name, and moves between them.
 * buildRenmeVikWithPlatModuleContract must run before the engine methods, since they use renmeVik
 * without a null check. It installs a WMLBrowser subclass that bumps goCount on every substVarHRef
 * call. A card calls WMLBrowser.go and then endFragment, which queues the newest URL under
 * navLock. followUrls then runs scripts on the browser thread until one names a card, and
 * loadFragment posts that card to the UI thread, where navSeq drops it if newer navigation came
 * first. The remaining View callbacks mostly log, and dialogs and toasts are posted to the UI
 * thread.
 */
package com.sylefen.pwjar.cards;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.sollavex.android.porting.posweb.PWExternalInterfaces;
import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;
import br.com.sollavex.novastecnologias.android.ui.generic.navdrawer.NavDrawerItem;
import br.com.sollavex.novastecnologias.android.ui.generic.surface.Surface;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.SpriteDummy;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.TextContent;
import br.com.sollavex.novastecnologias.ui.generic.IWidget;

import com.renmevik.PWLibContract;
import com.renmevik.RenmeVik;
import com.renmevik.wmlsjava.Dialogs;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.PwDialogInterface;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;
import com.sylefen.posweb_app.R;
import com.sylefen.pwhal.common.PlatModuleContract;
import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwhal.common.util.PWBitmapHolder;
import com.sylefen.pwjar.dialog.PWDialogManager;
import com.sylefen.pwjar.fragments.FragmentBase;

import java.util.List;
import java.util.Stack;

import timber.log.Timber;

/**
 * Activity that hosts the compiled WML cards. It builds RenmeVik in pwjar mode with itself as the
 * browser view, follows each URL that WMLBrowser.go produced (scripts run on the browser thread,
 * cards are shown in the placeholder of the layout) and answers the view callbacks.
 */
public class BaseActivity extends AppCompatActivity implements PwBrowserContract.View, PwDialogInterface.OnRequestListener {

    /** URLs of the scripts run so far; a bare "#card" resolves against the top one. */
    public static Stack<String> history = new Stack<>();

    /** Layout set by the subclass before super.onCreate. */
    protected int layout;

    /**
     * Kept so a version set before the engine exists can still be applied when it is built; 0
     * means unset, and only a value above 0 is pushed at build time.
     */
    private int appVersionCode = 0;
    /**
     * Null until buildRenmeVikWithPlatModuleContract runs; setAppVersionCode is the only method
     * here that checks for that.
     */
    private RenmeVik renmeVik;
    private final PWDialogManager dialogManager = new PWDialogManager();
    /**
     * Written only in showCard, which runs on the UI thread, and read by onKeyDown on the same
     * thread.
     */
    private Fragment currentCard;

    /**
     * browserLock guards browserLocked and is the monitor that lockBrowserThread waits on and
     * unlockBrowserThread notifies.
     */
    private final Object browserLock = new Object();
    private boolean browserLocked = false;

    // Navigation: goCount counts the URLs WMLBrowser.go produced, consumedGos those already taken;
    // pendingUrl waits for the browser thread; lastUrl is the URL taken last, until a card shows.
    private final Object navLock = new Object();
    private int goCount = 0;
    private int consumedGos = 0;
    private String pendingUrl;
    private String lastUrl;
    /**
     * True while a followUrls run has been posted but has not yet started, so endFragment posts at
     * most one run at a time.
     */
    private boolean scheduled = false;
    // Counts the cards asked for and the URLs taken: a card shows only if nothing came after it.
    private int navSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

    /**
     * Works in either order: before the build the value is stored and applied at build time, and
     * after the build it is also forwarded at once.
     */
    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
        if (renmeVik != null) {
            renmeVik.setAppVersionCode(appVersionCode);
        }
    }

    public void buildRenmeVikWithPlatModuleContract(PlatModuleContract platModuleContract) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size is the activity's display size in pixels.
        renmeVik = new RenmeVik.Builder()
                .withContext(this)
                .withScreenWidth(metrics.widthPixels)
                .withScreenHeight(metrics.heightPixels)
                .withViewImplementation(this)
                .withPwJar()
                .withPwJarWithScript(true)
                .withPlatModuleContract(platModuleContract)
                .build();
        // The scripts reach the engine and this activity through the static WMLBrowser instance.
        new WMLBrowser(this) {
            // Counting happens under navLock before the URL is resolved, so a go to the same URL
            // as before still counts as new. endFragment and followUrls compare goCount with their
            // own marks to see that.
            @Override
            public String substVarHRef(String str) {
                synchronized (navLock) {
                    goCount++;
                }
                return super.substVarHRef(str);
            }
        };
        // Script dialogs from Dialogs and Printer are reported back to this activity as its
        // PwDialogInterface.OnRequestListener.
        Dialogs.setOnRequestListener(this);
        Printer.setOnDialogListener(this);
        if (appVersionCode > 0) {
            renmeVik.setAppVersionCode(appVersionCode);
        }
        // An exit request from the engine replaces the shown card with an ExitScreenFragment,
        // posted to the UI thread.
        renmeVik.setExitScreenHandler(new PwBrowserContract.Java2C.BrowserActions.ExitScreenHandler() {
            @Override
            public void handleExitScreen(String paramRequest) {
                showExitScreen(paramRequest);
            }
        });
        // When the browser has started, the start URL is followed.
        renmeVik.setPwLibCallBack(new PWLibContract.PWLib.PWLibCallBack() {
            @Override
            public void onResult(String result) {
                // Cleared first so the start URL is followed only once, even if the engine reports
                // another result.
                renmeVik.setPwLibCallBack(null);
                // The go passes through substVarHRef, so goCount rises above consumedGos. For
                // example, with 0 and 0 it becomes 1 and 0, and the endFragment call below then
                // gets past its first check.
                WMLBrowser.go("$(VWGO)");
                endFragment();
            }
        });
        renmeVik.start();
    }

    /**
     * followUrls and so every script run go through this method onto the engine's own thread.
     */
    public void runOnBrowserThread(Runnable runnable) {
        renmeVik.executeOnPWThread(runnable);
    }

    public void startPinPad() {
        renmeVik.startIccEventListener();
        renmeVik.startMagEventListener();
    }

    public void stopPinPad() {
        renmeVik.stopIccEventListener();
        renmeVik.stopMagEventListener();
    }

    public void setCardEventCallback(PWExternalInterfaces.CardEvent.Callback callback) {
        renmeVik.setCardEventCallback(callback);
    }

    public int checkIfCardIsInserted() {
        return renmeVik.smartCardDetectCard();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            // Done only when some view has focus, because the IME is addressed through that view's
            // window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void performRestart() {
        renmeVik.performRestart();
    }

    @Override
    public void alertRestart() {
        performRestart();
    }

    /**
     * Shows com.sylefen.pwjar.cards.name in the card placeholder.
     */
    public void loadFragment(final String name) {
        // The sequence number is taken at once on the calling thread, so it follows the order of
        // requests and not the order in which the UI thread runs them.
        final int seq;
        synchronized (navLock) {
            seq = ++navSeq;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (navLock) {
                    // Example: navSeq is 5 and a followUrls pass makes it 6. The script names card
                    // X, and this call takes seq 7. If another URL is pending, the next pass makes
                    // navSeq 8, so when X's runnable runs, 7 differs from 8 and X is skipped.
                    if (seq != navSeq) {
                        // A later card or URL (e.g. the back key's) took over before this one showed.
                        return;
                    }
                }
                try {
                    // The class must exist in the cards package, have an accessible no-argument
                    // constructor and extend android.app.Fragment. Any failure is logged and
                    // leaves the current card in place.
                    Fragment card = (Fragment) Class.forName(ConstantsPwjar.PACKAGE + ".cards." + name).getDeclaredConstructor().newInstance();
                    showCard(card);
                } catch (Exception e) {
                    Timber.e(e, "loadFragment %s", name);
                }
            }
        });
    }

    /**
     * Both callers reach this method on the UI thread.
     */
    private void showCard(Fragment card) {
        Timber.d("showCard %s", card.getClass().getSimpleName());
        hideKeyboard();
        currentCard = card;
        // commitAllowingStateLoss lets the swap happen even after the activity state was saved,
        // where a plain commit would throw.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, card).commitAllowingStateLoss();
        synchronized (navLock) {
            // Every go before this card has been dealt with (also those the browser followed).
            consumedGos = goCount;
            lastUrl = null;
        }
    }

    /**
     * Ends the shown card: the URL of the last WMLBrowser.go is followed on the browser thread.
     * Without a new go nothing happens, and a second request for the URL already on its way is
     * dropped.
     */
    public void endFragment() {
        String url;
        synchronized (navLock) {
            // Read under navLock, so the URL and the counters are seen together.
            url = Wmls2Java.getUrlToGo();
            if (goCount == consumedGos || url == null) {
                return;
            }
            // The go counts as taken even when the URL is then dropped as a duplicate, so a
            // repeated call without a new go returns at the first check.
            consumedGos = goCount;
            // Dropped when the URL is the one a followUrls pass is running or has queued, e.g. two
            // quick taps on the same button.
            if (url.equals(lastUrl) || url.equals(pendingUrl)) {
                return;
            }
            // Only the newest URL waits; any older one still queued is replaced.
            pendingUrl = url;
            // A run already posted will pick up pendingUrl when it starts, so no second runnable
            // is posted.
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        // Posted outside navLock, so the lock is not held while handing work to the engine thread.
        runOnBrowserThread(new Runnable() {
            @Override
            public void run() {
                followUrls();
            }
        });
    }

    /**
     * Scripts run here one after the other, each going on to the URL it went to; the first card
     * reached is loaded.
     */
    private void followUrls() {
        String url;
        synchronized (navLock) {
            // Reset before pendingUrl is taken, so an endFragment call arriving after this point
            // posts a fresh run and its URL is not lost.
            scheduled = false;
            url = pendingUrl;
            pendingUrl = null;
            // Marks the URL as running, so endFragment drops a repeat of it.
            lastUrl = url;
        }
        while (url != null) {
            int gos;
            synchronized (navLock) {
                // Snapshot used after the script to tell whether it called go again.
                gos = goCount;
                // Raising navSeq voids any card already posted but not yet shown, because this
                // script runs later.
                navSeq++;
            }
            String card = null;
            try {
                card = Wmls2Java.goToURL(ConstantsPwjar.PACKAGE, url);
            } catch (Exception e) {
                Timber.e(e, "goToURL %s", url);
            }
            // Null means the script named no card or goToURL threw; an empty name is likewise not
            // loaded.
            if (card != null && !card.isEmpty()) {
                loadFragment(card);
            }
            synchronized (navLock) {
                // Example: gos is 4 and the script calls go, so goCount is 5. consumedGos becomes
                // 5 and the loop follows the script's own URL. A queued copy of that same URL is
                // cleared so it does not run twice.
                if (card == null && goCount != gos) {
                    // The script went on to another URL; one asked for meanwhile (e.g. by the back
                    // key) stays pending and is followed after it.
                    consumedGos = goCount;
                    url = Wmls2Java.getUrlToGo();
                    if (url != null && url.equals(pendingUrl)) {
                        pendingUrl = null;
                    }
                } else {
                    // When a card was named or no new go happened, the loop goes on only with a
                    // URL that endFragment queued meanwhile; otherwise url is null and the loop
                    // ends.
                    url = pendingUrl;
                    pendingUrl = null;
                }
                // When a card was loaded and nothing follows, lastUrl keeps the URL that produced
                // it until showCard clears it, so an endFragment for that URL is dropped while the
                // card is on its way.
                if (url != null || card == null || card.isEmpty()) {
                    lastUrl = url;
                }
            }
        }
    }

    private void showExitScreen(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExitScreenFragment exitScreen = new ExitScreenFragment();
                Bundle args = new Bundle();
                // The message is handed over in the fragment arguments under the key msg.
                args.putString("msg", msg);
                exitScreen.setArguments(args);
                showCard(exitScreen);
            }
        });
    }

    /**
     * Hands the result of an external call back to the caller. MainActivity answers it.
     */
    public void openMuxiMobile(String sResponse) {
        Timber.d("openMuxiMobile %s", sResponse);
    }

    /**
     * Hardware digits, ENTER and S go to the shown card.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys reach the card only when it is a FragmentBase; other keys, and any key when no such
        // card is shown, go to the default handling.
        if (currentCard instanceof FragmentBase) {
            FragmentBase card = (FragmentBase) currentCard;
            // Digits are sent with NUMERIC_OFFSET subtracted, while ENTER and S are sent as raw
            // key codes; in both cases true consumes the event.
            if (keyCode - ConstantsPwjar.KeyCodes.NUMERIC_OFFSET >= ConstantsPwjar.KeyCodes.LOWEST_NUMBER
                    && keyCode <= ConstantsPwjar.KeyCodes.HIGHEST_NUMBER) {
                card.softKeyboardOnKey(keyCode - ConstantsPwjar.KeyCodes.NUMERIC_OFFSET);
                return true;
            }
            if (keyCode == ConstantsPwjar.KeyCodes.ENTER || keyCode == ConstantsPwjar.KeyCodes.S) {
                card.softKeyboardOnKey(keyCode);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------------- PwBrowserContract.View ----------------

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * showInitProgress through showWidgetsAndSurfaces only log, since cards are fragments and the
     * engine's own screen drawing is not used here.
     */
    @Override
    public void showInitProgress(boolean show) {
        Timber.d("showInitProgress %s", show);
    }

    @Override
    public void updateInitProgress(int el) {
        Timber.d("updateInitProgress %d", el);
    }

    @Override
    public void changeTextFromEditText(TextContent textObj, int flag) {
        Timber.d("changeTextFromEditText %s", textObj);
    }

    @Override
    public void requestChangeTextLine(String text, int index) {
        Timber.d("requestChangeTextLine %s %d", text, index);
    }

    @Override
    public void lockKeyboard(boolean lock) {
        Timber.d("lockKeyboard %s", lock);
    }

    @Override
    public void setBackgroundBitmap(PWBitmapHolder bitmap) {
        Timber.d("setBackgroundBitmap");
    }

    @Override
    public void updateBackground() {
        Timber.d("updateBackground");
    }

    @Override
    public void removeBackground() {
        Timber.d("removeBackground");
    }

    @Override
    public void showSurfaces(List<Surface> surfaces) {
        Timber.d("showSurfaces");
    }

    @Override
    public void showWidgetsAndSurfaces(List<IWidget> widgets, boolean clear, int timeDelay, int flags, int threadKey, List<SpriteDummy> sprites) {
        Timber.d("showWidgetsAndSurfaces");
    }

    /**
     * A dialog without actions (e.g. RenmeVik's contactless signature error, which names its text
     * MESSAGE): an alert whose OK only closes it.
     */
    @Override
    public void showDialog(PWDialogData dialogData) {
        String[][] params = dialogData.getParameters();
        for (int i = 0; params != null && i < params.length; i++) {
            // Any entry named MESSAGE with a value replaces the whole dialog with a plain msg/OK
            // alert. The loop keeps scanning the original array, so with several such entries the
            // last one wins.
            if (params[i].length > 1 && "MESSAGE".equals(params[i][0])) {
                dialogData = new PWDialogData.Builder()
                        .withParameters(new String[][]{{"msg", params[i][1]}, {"ok", "OK"}})
                        .build();
            }
        }
        // Every action is a no-op, so the buttons only close the dialog.
        showDialog(dialogData, new IPWDialogActions() {
            @Override
            public void onNegativeButtonClick() {
            }

            @Override
            public void onPositiveButtonClick(String clicked) {
            }

            @Override
            public void onSendEmailButtonClick(String bugDescription, PWBitmapHolder screenshot) {
            }
        });
    }

    @Override
    public void showDialog(final PWDialogData dialogData, final IPWDialogActions iPWDialogActions) {
        // Posted because the engine calls in from its own thread. Dialogs use the support fragment
        // manager, while cards use the platform one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogManager.showDialog(dialogData, new PWDialogManager.OnPWDialogListener() {
                    @Override
                    public Context getActivityContext() {
                        return BaseActivity.this;
                    }
                }, iPWDialogActions, getSupportFragmentManager());
            }
        });
    }

    /** Dialogs.show: a message that stays while the script goes on. */
    @Override
    public String onDialogMessage(String text) {
        showToast(text);
        // Returns the empty string at once, without waiting for the toast.
        return "";
    }

    /** Dialogs.alert: the script waits until the OK that the actions report. */
    @Override
    public String onDialogAlert(String text, IPWDialogActions actions) {
        // Returns the empty string at once; the script is resumed through the actions.
        showDialog(new PWDialogData.Builder().withParameters(new String[][]{{"msg", text}, {"ok", "OK"}}).build(), actions);
        return "";
    }

    @Override
    public String onDialogConfirm(String msg, String style, String labels, IPWDialogActions actions) {
        // The dialog type is the ordinal of PWA_DIALOG_CONFIRM, with the fixed buttons OK and
        // CANCELAR.
        showDialog(new PWDialogData.Builder().withType(PWDialogManager.PWA_Dialog_Type.PWA_DIALOG_CONFIRM.ordinal())
                .withParameters(new String[][]{{"msg", msg}, {"ok", "OK"}, {"cancel", "CANCELAR"}}).build(), actions);
        return "";
    }

    @Override
    public void onHideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogManager.hideDialog();
            }
        });
    }

    @Override
    public void updateCaretPosition(int posX) {
        Timber.d("updateCaretPosition %d", posX);
    }

    @Override
    public void updateCaretVisibility(byte capType) {
        Timber.d("updateCaretVisibility %d", capType);
    }

    @Override
    public void showLocationSettingsDialog() {
        Timber.d("showLocationSettingsDialog");
    }

    @Override
    public void dismissLocationSettingsDialog() {
        Timber.d("dismissLocationSettingsDialog");
    }

    @Override
    public void onChangeFocus(int focus) {
        Timber.d("onChangeFocus %d", focus);
    }

    @Override
    public void showBluetoothConnectionProgress(int resIdText) {
        Timber.d("showBluetoothConnectionProgress %d", resIdText);
    }

    @Override
    public void hideBluetoothConnectionProgress() {
        Timber.d("hideBluetoothConnectionProgress");
    }

    @Override
    public void showBluetoothConnectionAlert(int resIdTitleText, int resIdText) {
        Timber.d("showBluetoothConnectionAlert %d %d", resIdTitleText, resIdText);
    }

    @Override
    public void showMessage(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is a string resource id, not text.
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void requestPermission(String permissionName) {
        Timber.d("requestPermission %s", permissionName);
    }

    @Override
    public void requestFingerPrintAuth() {
        Timber.d("requestFingerPrintAuth");
    }

    @Override
    public void showExitConfirmationDialog() {
        Timber.d("showExitConfirmationDialog");
    }

    @Override
    public void navigationDrawerAddItem(NavDrawerItem item) {
        Timber.d("navigationDrawerAddItem");
    }

    @Override
    public int openMailSenderApp(String emailAddress, String subject, String body, Uri attachment) {
        // The mail is sent through a chooser titled with the subject, and 0 is returned without
        // waiting for the user.
        Intent mail = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        // An attachment is added only when one is given.
        if (attachment != null) {
            mail.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        startActivity(Intent.createChooser(mail, subject));
        return 0;
    }

    @Override
    public void invokeCallerApp(String errorCode, String errorMessage) {
        // invokeCallerApp, callLegacyBrowserSupports and setResult each pass a single string to
        // openMuxiMobile; here that is errorCode, and errorMessage is not passed.
        openMuxiMobile(errorCode);
    }

    @Override
    public void callWebBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void callLegacyBrowserSupports(String favoritos) {
        openMuxiMobile(favoritos);
    }

    @Override
    public void setResult(String methodName) {
        openMuxiMobile(methodName);
    }

    @Override
    public void removeFromTaskAndExit() {
        finishAndRemoveTask();
    }

    @Override
    public void sendRestartIntent(long timeToRestart) {
        // With no launch intent, no restart is scheduled, but the activities still close.
        Intent restart = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (restart != null) {
            // FLAG_CANCEL_CURRENT replaces any earlier restart intent for the same request code 0.
            PendingIntent pending = PendingIntent.getActivity(this, 0, restart, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // timeToRestart is in milliseconds on the elapsed-realtime clock, e.g. 2000 fires
            // about two seconds from now; this alarm type does not wake a sleeping device.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeToRestart, pending);
        }
        // Closes this activity and those below it with the same affinity in the task.
        finishAffinity();
    }

    @Override
    public void showDebugFLoatingBtnNotification() {
        Timber.d("showDebugFLoatingBtnNotification");
    }

    @Override
    public void requestDrawOverlaysPermission() {
        Timber.d("requestDrawOverlaysPermission");
    }

    @Override
    public void onDeviceRequestConnect(String name, String address) {
        Timber.d("onDeviceRequestConnect %s %s", name, address);
    }

    @Override
    public void displayTextAt(int x, int y, String s) {
        Timber.d("displayTextAt %d %d %s", x, y, s);
    }

    @Override
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Blocks the browser thread until unlockBrowserThread (e.g. the printer preview's done button).
     */
    @Override
    public void lockBrowserThread() {
        synchronized (browserLock) {
            // Set before waiting, so an unlockBrowserThread that ran before this call does not
            // release it.
            browserLocked = true;
            // The loop re-checks the flag after each wake-up, so only an unlock, or a spurious
            // wake-up with the flag already cleared, ends the wait.
            while (browserLocked) {
                try {
                    browserLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait at once and leaves browserLocked true until the
                    // next unlock.
                    return;
                }
            }
        }
    }

    @Override
    public void unlockBrowserThread() {
        synchronized (browserLock) {
            browserLocked = false;
            // notifyAll wakes every thread waiting in lockBrowserThread.
            browserLock.notifyAll();
        }
    }
}
