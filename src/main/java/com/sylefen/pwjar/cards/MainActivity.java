/*
 * Hosts the card terminal's main activity. It starts the platform module and logging, then hands
 * each menu click to the script-driven WMLBrowser by setting browser variables, calling
 * WMLBrowser.go and then endFragment. Launch requests arrive as a query string, either from a VIEW
 * URI or from the PWRIPARAMS extra, and are held in mPWRIPARAMS. breakIntent splits them into the
 * EXT environment variable plus static head, body and tail fields, which getImgExt and getFatura
 * read later. Voucher images move through static fields: setBase64 and setBitmap fill base64 and
 * bmp, buildVoucher copies them into the merchant or customer slots, and clearVD resets them all.
 */
package com.sylefen.pwjar.cards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sylefen.posweb_app.BuildConfig;
import com.sylefen.posweb_app.R;
import com.sylefen.pwhal.common.configuration.Configurations;
import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;
import com.sylefen.pwhal.common.util.PWTree;
import com.sylefen.pwjar.NiubizA920Printer;
import com.sylefen.pwjar.NiubizPlatModule;
import com.sylefen.pwjar.printer.PrinterInterface;
import com.renmevik.wmlsjava.Lang;
import com.renmevik.wmlsjava.Printer;
import com.renmevik.wmlsjava.WMLBrowser;
import com.renmevik.wmlsjava.Wmls2Java;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import timber.log.Timber;

public class MainActivity extends BaseActivity {
    private static String TAG = MainActivity.class.getSimpleName();
    public PWTree tree;

    public DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    Toast toast = null;
    private Toolbar toolbar;

    /**
     * Set to the newest activity at the end of onCreate so static callers can reach it; it is null
     * until the first onCreate finishes.
     */
    public static MainActivity instance;
    public CountDownTimer countDownTimer;
    /**
     * These static flags are read by onBackPressed to choose which pending device operation to
     * cancel; if both are set, the pin pad takes priority.
     */
    static boolean isRunningGetCard = false;
    public static boolean isRunningStartpinpad = false;

    public static Hal.Scanner scannerInteface;
    CoordinatorContract.PinPadInterface pinPadInterface;
    NiubizA920Printer printer;
    PrinterInterface printerInterface;

    /**
     * Pending launch query string. onCreate and onNewIntent fill it and turn null into "", so
     * onStart can call isEmpty on it directly.
     */
    String mPWRIPARAMS = "";
    /**
     * Filled from the EXTHEAD, EXTTAIL and EXTBODY parameters in breakIntent. Being static, they
     * are shared with the static accessors and with every instance.
     */
    static String sImageHead;
    static String sImageTail;
    static List<String> lsFatura;

    /**
     * Scratch voucher image, as text and as bitmap, which buildVoucher copies into the merchant
     * (VDCom) or customer (VDCli) slots.
     */
    static String base64 = "";
    static Bitmap bmp;
    static String WAALTC = "";
    public static Bitmap VDCliBmp;
    public static Bitmap VDComBmp;
    public static String VDCom = "";
    public static String VDCli = "";

    /**
     * Cancels whatever the terminal is waiting on, then navigates back only when WAPROGRESSTA is
     * "0". super.onBackPressed is never called, so the activity is not closed here.
     */
    @Override
    public void onBackPressed() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A pending card read is cancelled and aborted. If EXT or EXTOP is set, the external
        // request state is cleared and EXTRESPONSE is set to EXTRES=13.
        if (isRunningStartpinpad) {
            stopPinPad();
        } else if (isRunningGetCard) {
            pinPadInterface.cancelGetCard();
            pinPadInterface.abort();
            isRunningGetCard = false;
            if (WMLBrowser.getVar("EXT").compareTo("") !=0  || WMLBrowser.getVar("EXTOP").compareTo("") !=0  ) {
                WMLBrowser.setEnv("EXT", "");
                WMLBrowser.setVar("EXTOP", "");
                WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=13");
            }
        } else if (WMLBrowser.getVar("EXT").compareTo("") !=0){
            if (WMLBrowser.getVar("EXTOP").compareTo("0") == 0 || WMLBrowser.getVar("EXTOP").compareTo("2") == 0 || WMLBrowser.getVar("EXTOP").compareTo("13") == 0 ){
                WMLBrowser.setEnv("EXT", "");
                WMLBrowser.setVar("EXTOP", "");
                WMLBrowser.setEnv("EXTRESPONSE", "EXTRES=13");
            } 
        }

        if (WMLBrowser.getVar("WAPROGRESSTA").compareTo("0") == 0) {
            // While a QR progress screen is active, the press sets the return flags for the script
            // instead of leaving the page.
            if (WMLBrowser.getVar("vPROGRESSQR").compareTo("1") == 0) {
                WMLBrowser.setVar("vRetQR", "1");
                WMLBrowser.setVar("vPROGRESSQR", "");
                WMLBrowser.setVar("vStQr", "1");
            }else {
                // In multi-merchant mode with an external operation pending, VWBACK is redirected
                // so going back runs the cancel entry point.
                if (WMLBrowser.getVar("WAMultiComercio").equals("S") && !WMLBrowser.getVar("EXTOP").isEmpty()){
                    WMLBrowser.setVar("VWBACK", "$(P)go.wsc#canc");
                }
                WMLBrowser.go("$(VWBACK)");
                endFragment();
            }
        }
    }

    public void shutdown() {
        // Finishes this activity and the ones below it in the same task that share its affinity.
        this.finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In debug builds, messages passed to the custom log hook go to Logcat at error level
        // under a fixed tag.
        if (BuildConfig.DEBUG) {
            PWTree.Companion.setCustomLog(new PWTree.CustomLog() {
                @Override
                public void log(int priority, int tag, @NonNull String message) {
                    Log.e("POSWEB Startup", message);
                }
            });
        }
        // The tree is planted before the rest of initialisation so Timber calls made during
        // startup are captured.
        tree = new PWTree();
        Timber.plant(tree);

        // The data path, drive settings and layout are assigned before super.onCreate, so they are
        // already in place when the base class's onCreate runs.
        Configurations.setPoswebDataPath("posweb_vnp", true);
        Configurations.setDriveInApp(true, true);
        layout = R.layout.activity_main;
        super.onCreate(savedInstanceState);
        setAppVersionCode(81);

        // One platform module is built, passed to the browser builder, and also supplies the pin
        // pad, printer and scanner handles kept below.
        NiubizPlatModule platModuleContract = new NiubizPlatModule(MainActivity.this);
        Timber.i("[POSWEB] INICIALIZANDO RENMEVIK");
        buildRenmeVikWithPlatModuleContract(platModuleContract);

        pinPadInterface = platModuleContract.getPinpadInterface();
        printer = platModuleContract.getPrinterA920();
        scannerInteface = platModuleContract.getScanner();

        Bundle extras = getIntent().getExtras();
        String intentAction = getIntent().getAction();
        // A VIEW launch carries its parameters as the URI's encoded query, which keeps them
        // percent-encoded; other launches read the PWRIPARAMS extra.
        if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
            Uri newuri = getIntent().getData();
            mPWRIPARAMS = newuri.getEncodedQuery();

        } else if (extras != null) {
            mPWRIPARAMS = extras.getString("PWRIPARAMS");
        }
        if (mPWRIPARAMS == null) {
            mPWRIPARAMS = "";
        }

        instance = this;
    }

    public void abortPinPad() {
        pinPadInterface.abort();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toolbar becomes the action bar but starts invisible with an empty title. The toggle
        // links its navigation button to the drawer layout.
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.INVISIBLE);
        setTitle("");

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The keyboard is hidden before the drawer covers the screen. Both callbacks
                // invalidate the options menu so it is rebuilt for the new drawer state.
                hideKeyboard();
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Called after the toggle is built so its icon matches the drawer's current open or closed
        // state.
        mDrawerToggle.syncState();
        printerInterface = PrinterInterface.getInstance(this);
        deleteApks();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The query is copied and cleared before being posted, so a later onStart does not replay
        // it; parsing and navigation to PUIDLE run on the browser thread.
        if (!mPWRIPARAMS.isEmpty()) {
            String finalMPWRIPARAMS = mPWRIPARAMS;
            mPWRIPARAMS = "";
            runOnBrowserThread(new Runnable() {
                @Override
                public void run() {
                    breakIntent(finalMPWRIPARAMS);
                    WMLBrowser.go("$(PUIDLE)");
                    endFragment();
                }
            });
        }
    }

    /**
     * Resets EXT to "" and re-appends each plain parameter to it with a trailing "&". For
     * "A=1&EXTHEAD=x&B=2", EXT becomes "A=1&B=2&" and sImageHead becomes "x". Keys are matched by
     * substring, and a head, tail or body missing from the query keeps its earlier value.
     */
    public void breakIntent(String sIntent) {
        List<String> Tokens = getTokens(sIntent, "&");
        WMLBrowser.setEnv("EXT", "");
        try {
            for (String t : Tokens) {
                if (!(t.contains("EXTBODY") || t.contains("EXTHEAD") || t.contains("EXTTAIL"))) {
                    WMLBrowser.setEnv("EXT", WMLBrowser.getVar("EXT") + t +"&");
                } else if (t.contains("EXTHEAD")) {
                    t = t.replace("EXTHEAD=", "");
                    sImageHead = t;
                } else if (t.contains("EXTBODY")) {
                    t = t.replace("EXTBODY=", "");
                    // The body is split again on newlines into the list that getFatura returns,
                    // replacing any earlier list.
                    lsFatura = getTokens(t, "\n");
                } else if (t.contains("EXTTAIL")) {
                    t = t.replace("EXTTAIL=", "");
                    sImageTail = t;
                }
            }
        } catch (NullPointerException npe) {
            Timber.e("CRASH breakIntent = %s", npe.toString());
        }
        Timber.i("[INTENT] breakIntent head: " + sImageHead + " fatura: " + lsFatura + " image tail: " + sImageTail);
        Timber.i("[INTENT] breakIntent EXT = %s", WMLBrowser.getVar("EXT"));
    }

    /**
     * StringTokenizer treats every character of div as a separator and drops empty tokens: "a&&b"
     * with "&" gives [a, b], and "" gives an empty list.
     */
    public List<String> getTokens(String str, String div) {
        List<String> tokens = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(str, div);
        while (tokenizer.hasMoreElements()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens;
    }

    public static List<String> getFatura() {
        return lsFatura;
    }

    public static void clearFatura() {
        lsFatura.clear();
    }

    /**
     * @param iOpt (0) => HEAD , otherwise => TAIL
     * @return the stored image value, or "" if none
     */
    public static String getImgExt(int iOpt) {
        // A cleared image also yields "", because clearImg stores empty strings rather than null.
        String sImage = "";
        if (iOpt == 0 && sImageHead != null) {
            sImage = sImageHead;
        } else if (iOpt != 0 && sImageTail != null) {
            sImage = sImageTail;
        }
        return sImage;
    }

    public static void clearImg(){
        sImageHead = "";
        sImageTail = "";
    }



    /**
     * Handles a new launch of the running activity. VIEW and MAIN actions take the data URI's
     * encoded query and fall back to the PWRIPARAMS extra when there is no URI; other actions read
     * only the extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_VIEW) || (intent.getAction().equals(Intent.ACTION_MAIN)))) {
            Uri newuri = intent.getData();
            if (newuri != null) {
                mPWRIPARAMS = newuri.getEncodedQuery();
            } else if (extras != null) {
                mPWRIPARAMS = extras.getString("PWRIPARAMS");
            }
        } else if (extras != null) {
            mPWRIPARAMS = extras.getString("PWRIPARAMS");
        }

        if (mPWRIPARAMS == null) {
            mPWRIPARAMS = "";
        }
        Timber.d("onNewIntent: %s", mPWRIPARAMS);
        // Unlike onStart, parsing and navigation to the configured idle card happen immediately on
        // the calling thread rather than being posted to the browser thread.
        breakIntent(mPWRIPARAMS);
        WMLBrowser.go("$(P)vp1.wml#idleConfigurado");
        endFragment();
    }

    /**
     * Sends sResponse back as this activity's result. It is appended as query parameters after a
     * fixed caller marker in a response URI, delivered with RESULT_OK, and the activity then
     * finishes.
     */
    public void openMuxiMobile(String sResponse) {
        String encodedParamering = "posweb://response/?EXTCALLER=niubiz&" + sResponse;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(encodedParamering));
        Timber.i("[POSWEB] CHAMANDO SETRESULT E SRESPONSE = %s", sResponse);
        setResult(RESULT_OK, i);
        Timber.i("[POSWEB] CHAMANDO FINISH");
        finish();
    }

    /**
     * Deletes files named like "apXXXX.apk" from the external storage root.
     */
    private void deleteApks() {
        final String dest = Environment.getExternalStorageDirectory().getPath();
        File sdcard = new File(dest);
        if (sdcard.exists()) {
            File[] apkList = sdcard.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String nameLowerCase = name.toLowerCase();
                    // Matching ignores case and needs the exact length: "ap1234.apk" and
                    // "AP1234.APK" have 10 characters and are deleted, while "ap12345.apk" is
                    // kept.
                    return nameLowerCase.length() == 10 && nameLowerCase.startsWith("ap") && nameLowerCase.endsWith(".apk");
                }
            });

            // listFiles returns null when the directory cannot be listed; a failed delete is only
            // logged, not retried.
            if (apkList != null) {
                for (File apk : apkList) {
                    boolean ret = apk.delete();
                    if (!ret) {
                        Timber.e("%s was not successfully deleted!!!!", apk.getAbsolutePath());
                    }
                }
            }
        }
    }

    @Override
    public void alertRestart() {
        // Posted so performRestart runs on the UI thread, whichever thread calls alertRestart.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performRestart();
            }
        });
    }

    public void hideToolBar() {
        // requireNonNull throws if no support action bar has been installed, which onPostCreate
        // does.
        Objects.requireNonNull(getSupportActionBar()).hide();
    }

    public void disableDrawer() {
        // The icon is swapped for a transparent one and the drawer is locked closed against user
        // gestures.
        toolbar.setNavigationIcon(R.drawable.ic_dehaze_transparent_24dp);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    public void enableDrawer() {
        toolbar.setNavigationIcon(R.drawable.ic_dehaze_black_24dp);
        // Registers the toggle as the drawer listener each time, replacing any listener set
        // before.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void endFragment() {
        // The drawer closes after the base class ends the fragment. Any exception from either step
        // is logged and not rethrown, so the click handlers calling this see none.
        try {
            super.endFragment();
            if (null != mDrawerLayout) {
                mDrawerLayout.closeDrawers();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void loadFragment(final String nextFragment) {
        // When "Remove_Card" is requested and checkIfCardIsInserted() returns 0, the screen is
        // skipped and the JARNEXTCARD URL runs on the browser thread instead.
        if (nextFragment.equals("Remove_Card") && checkIfCardIsInserted() == 0) {
            runOnBrowserThread(new Runnable() {
                @Override
                public void run() {
                    Wmls2Java.callShowURLEx(WMLBrowser.getVar("JARNEXTCARD"));
                }
            });
        } else {
            // For every other name, "pload" is replaced with "pgrssbarsp", so "xpload" loads
            // "xpgrssbarsp".
            super.loadFragment(nextFragment.replace("pload", "pgrssbarsp"));
        }
    }

    public void onOperacionesClick(View v) {
        // The click handlers below share one pattern: set any variables the target script reads,
        // queue its entry point with WMLBrowser.go, then call endFragment to close the current
        // screen and the drawer.
        WMLBrowser.setVar("vTipoTrx", "");
        WMLBrowser.go("$(P)vp1.wsc#goKey(113)");
        endFragment();
    }

    public void onSolicitudesClick(View v) {
        // Sets whether vouchers print for this flow before its script runs, subject to vdEnable.
        setVoucherType("1");
        WMLBrowser.go("$(P)vp1.wsc#goKey(114)");
        endFragment();
    }

    public void onCanjeClick(View v) {
        // A fresh browser context is created before this flow's script is queued.
        WMLBrowser.newContext();
        setVoucherType("1");
        WMLBrowser.go("$(P)vp1.wsc#goKey(115)");
        endFragment();
    }

    public void onServiciosClick(View v) {
        setVoucherType("1");
        WMLBrowser.go("$(P)vp1.wsc#goKey(117)");
        endFragment();
    }

    public void onAyudaClick(View v) {
        disabledService();
    }

    public void disabledService() {
        // Any toast still showing is cancelled first, so repeated taps replace the message instead
        // of queuing it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, "Servicio no Habilitado", Toast.LENGTH_SHORT);
        toast.show();
    }

    public void onAnulacionClick(View v) {
        WMLBrowser.go("$(P)refund.wsc#start()");
        endFragment();
    }

    public void onPropinaClick(View v) {
        WMLBrowser.go("$(P)tipOff.wsc#start()");
        endFragment();
    }

    public void onCierreClick(View v) {
        WMLBrowser.go("$(P)cierre.wml#confirmCierre");
        endFragment();
    }

    public void onPOSServiciosClick(View v) {
        WMLBrowser.go("$(P)posserv.wsc#start()");
        endFragment();
    }

    public void onAppsServiciosClick(View v) {
        WMLBrowser.go("$(P)servico.wsc#montaMenuServico()");
        endFragment();
    }

    public void onPreauthClick(View v) {
        setVoucherType("1");
        WMLBrowser.go("$(P)auth.wsc#start()");
        endFragment();
    }

    public void onReimpresionClick(View v) {
        WMLBrowser.go("$(P)menuOper.wml#reimpresion");
        endFragment();
    }

    public void onTotalesVentaClick(View v) {
        WMLBrowser.go("$(P)menuOper.wml#menuTotales");
        endFragment();
    }

    public void onDetVentasClick(View v) {
        WMLBrowser.setVar("vDOT", "1");
        WMLBrowser.go("$(P)print.wml#detalles");
        endFragment();
    }

    public void onTecnicoClick(View v) {
        WMLBrowser.go("$(P)menuOper.wml#tecnico");
        endFragment();
    }

    public void onMenuTecnicoClick(View v) {
        WMLBrowser.setVar("vTitle", "PW INSTALADOR");
        WMLBrowser.setVar("vLabel", "PW");
        WMLBrowser.go("$(P)menuSist.wml#claveAdm");
        endFragment();
    }

    public void onPruebaComClick(View v) {
        WMLBrowser.go("$(P)admin.wsc#echoTest");
        endFragment();
    }

    public void onAppTelecargaClick(View v) {
        WMLBrowser.go("$(P)cfgConexion2.wsc#goTMSCheckUpdates()");
        endFragment();
    }

    public void onInicializarClick(View v) {
        String sNEXT;
        // Picks where initialisation continues after the reversal step. With vNumComercios above 1
        // and ISANDROID "1" (for example "3" and "1") it is the cfgTBCom menu; otherwise it is the
        // plain ini start. The choice is stored in vAFTERINISTART before the reversal script is
        // queued.
        if (Lang.parseInt(WMLBrowser.getVar("vNumComercios")) > 1 && WMLBrowser.getVar("ISANDROID").compareTo("1") == 0) {
            sNEXT = "$(P)cfgTBCom.wsc#goMenu('', '', '2')";
        } else {
            sNEXT = "$(P)ini.wsc#start()";
        }
        WMLBrowser.setVar("vAFTERINISTART", sNEXT);
        WMLBrowser.go("$(P)sendReversal.wsc#preparaSegundaReversa");
        endFragment();
    }

    public void onDesenvClick(View v) {
        WMLBrowser.go("$(P)dsv.wml#menuDsv");
        endFragment();
    }

    public void onServConTarjetaClick(View v) {
        WMLBrowser.go("$(P)posserv.wsc#goServConTarjeta()");
        endFragment();
    }

    public void onServSinTarjetaClick(View v) {
        WMLBrowser.go("$(P)posserv.wsc#goServSinTarjeta()");
        endFragment();
    }

    public void onReporteServClick(View v) {
        WMLBrowser.go("$(P)repServicio.wsc#printDetailOper");
        endFragment();
    }

    //----------------PREAUT---------------------

    public void onPreAuthClick(View v) {
        // The three authorisation handlers differ in titles, vTipoTrx (15, 16, 17) and vAuthOpt
        // (1, 2, 3). This one goes to currency entry; the other two preset entry mode "001" and
        // vPANSz 16 and ask for the unique ID instead.
        WMLBrowser.setVar("vSaleTitle1", "PREAUTORIZACION");
        WMLBrowser.setVar("vAuthTitle1", "PREAUTORIZACION");
        WMLBrowser.setVar("vTitleDesInsCard", "PREAUTORIZACION");
        WMLBrowser.setVar("vTitle", "PREAUTORIZACION");
        WMLBrowser.setVar("vTipoTrx", "15");
        WMLBrowser.setVar("vAuthOpt", "1");
        WMLBrowser.go("$(P)sale.wsc#goEnterCurrency");
        endFragment();
    }

    public void onAmpAuthClick(View v) {
        WMLBrowser.setVar("vSaleTitle1", "AMPLIACION");
        WMLBrowser.setVar("vTitle", "AMPLIACION");
        WMLBrowser.setVar("vAuthTitle1", "AMPLIACION");
        WMLBrowser.setVar("vPOSEntryMode", "001");
        WMLBrowser.setVar("vTipoTrx", "16");
        WMLBrowser.setVar("vPANSz", 16);
        WMLBrowser.setVar("vAuthOpt", "2");
        WMLBrowser.go("$(P)sale.wml#enterUniqueID");
        endFragment();
    }

    public void onConfAuthClick(View v) {
        WMLBrowser.setVar("vSaleTitle1", "CONFIRMACION");
        WMLBrowser.setVar("vTitle", "CONFIRMACION");
        WMLBrowser.setVar("vAuthTitle1", "CONFIRMACION");
        WMLBrowser.setVar("vPOSEntryMode", "001");
        WMLBrowser.setVar("vTipoTrx", "17");
        WMLBrowser.setVar("vPANSz", 16);
        WMLBrowser.setVar("vAuthOpt", "3");
        WMLBrowser.go("$(P)sale.wml#enterUniqueID");
        endFragment();
    }

    public void showInsertPin() {
        loadFragment("ingrese_clave");
    }

    public void buildVoucher(Integer opt) {
        // Closes the printer session. For any vTipoTrx other than 15, 16, 17 or 6, the printer
        // renders the voucher and the current base64 and bmp are copied into the merchant slot for
        // opt 0 or the customer slot otherwise. Those four types leave the slots untouched.
        Printer.close();
        String sTrx = WMLBrowser.getVar("vTipoTrx");
        if (!(sTrx.equals("15") || sTrx.equals("16") || sTrx.equals("17") ||sTrx.equals("6"))) {
            printer.buildImageAndSaveToVars();
            if (opt == 0) {
                VDCom = base64;
                VDComBmp = bmp;
            } else {
                VDCli = base64;
                VDCliBmp = bmp;
            }
        }
    }

    public void clearVD() {
        base64 = "";
        VDCom = "";
        VDCli = "";
        VDComBmp = null;
        VDCliBmp = null;
        bmp = null;
    }

    private void setPrintVoucher(@NonNull String sOpt) {
        // Only "0" turns printing off; any other value, "" included, leaves it on.
        NiubizPlatModule.Companion.setDoNotPrint(sOpt.equals("0"));
    }

    public void setVoucherType(String sOpt) {
        // Printing defaults to "1". Only when vdEnable() is true does sOpt decide, or WAPRINT when
        // sOpt is empty. For example, vdEnable true, sOpt "" and WAPRINT "0" suppress printing,
        // while vdEnable false always prints.
        String sPrint = "1";
        if (vdEnable()) {
            if (!sOpt.isEmpty()) {
                sPrint = sOpt;
            } else {
                sPrint = WMLBrowser.getVar("WAPRINT");
            }
        }
        setPrintVoucher(sPrint);
    }

    public static void setBase64(String baseCode64) {
        // Newlines are removed so the stored text is a single line; a null argument throws
        // NullPointerException.
        base64 = baseCode64.replaceAll("\n", "");
    }

    public static void setBitmap(Bitmap bmapPrint) {
        bmp = bmapPrint;
    }

    public static boolean vdEnable() {
        // Returns false for vTipoTrx 15, 16 or 17, and for any type except 6 when both vHasPgRap
        // and WAPgRapVouchRed are "1". Type "6" with both flags set returns true.
        String sTrx = WMLBrowser.getVar("vTipoTrx");
        return !(sTrx.equals("15") || sTrx.equals("16") || sTrx.equals("17") || (WMLBrowser.getVar("vHasPgRap").equals("1") && WMLBrowser.getVar("WAPgRapVouchRed").equals("1") && !sTrx.equals("6")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8080 is handled, and only the "result" extra of a RESULT_OK reply is
        // logged.
        if (requestCode == 8080) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                Timber.d("[onActivityResult] = %s", result.toString());
            }
        }
    }

}
