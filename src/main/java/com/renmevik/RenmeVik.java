/*
 * Wraps a presenter that is built from a dependency-injection graph and exposes it as a singleton
 * library facade, created once through Builder. Most public methods pass straight through to that
 * presenter: card events, variables, printing, network and log handling. Library commands are sent
 * as a function name plus an "&"-joined key=value string. callFunction attaches two observers,
 * stores the name and parameters in the presenter and then simulates an Enter key press. The
 * result observer hands the outcome to the registered callback and detaches both observers, while
 * the info observer parses interim messages and may show a dialog.
 */
package com.renmevik;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.sollavex.android.porting.posweb.CoordinatorHolder;
import br.com.sollavex.android.porting.posweb.PWExternalInterfaces;
import br.com.sollavex.android.porting.posweb.PosWebVirtualView;
import br.com.sollavex.android.porting.posweb.Presenter;
import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.runtime.LibResult;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;
import br.com.sollavex.android.porting.posweb.di.DIResolver;
import br.com.sollavex.android.porting.posweb.di.components.PWMainComponent;

import com.sylefen.mail.MailConfig;
import com.sylefen.pwhal.common.PlatModuleContract;
import com.sylefen.pwhal.common.configuration.Configurations;
import com.sylefen.pwhal.common.coordinator.Hal;
import com.sylefen.pwhal.common.coordinator.SystemFunctionsCoordinator;
import com.sylefen.pwhal.common.printer.PWDialogData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

/**
 * Implements the library, card-event and log-manager interfaces by passing calls to the single
 * presenter field, which must be set before any of these methods run.
 */
public class RenmeVik implements PWLibContract.PWLib, PWExternalInterfaces.CardEvent, PwBrowserContract.PWLogManager {

    /**
     * The CODE value in an info message that makes handlePwLibInfo show a dialog; any other code
     * is ignored.
     */
    public static final String CODE_PP_CTLSSEXTCVM = "86";
    public static final String KEY_CODE = "CODE";
    public static final String KEY_MESSAGE = "MESSAGE";
    public static final String KEY_TIMEOUT = "TIMEOUT";
    /**
     * Holds the singleton; it is null until Builder.build runs for the first time, and nothing
     * here resets it.
     */
    private static RenmeVik pwLibInstance;
    /**
     * Assigned in the constructor from the DI component; every forwarding method dereferences it,
     * and several cast it to the concrete Presenter class.
     */
    PwBrowserContract.Presenter presenter = null;
    private int screenWidth;
    private int screenHeight;
    private boolean isPwJarRunTime;
    private boolean isPwJarWithWmlScript;
    private PwBrowserContract.View posWebVirtualView;
    /**
     * Receives the content of each command result; when it is null, results are dropped, but the
     * observers are still detached.
     */
    private PWLibContract.PWLib.PWLibCallBack pwLibCallBack;

    /**
     * Fires once per command: after passing the content on, it removes itself and the info
     * observer, so a later result reaches the callback only after callFunction or start registers
     * the observer again.
     */
    private Observer observerPWLIBRESP = new Observer() {
        @Override
        public void update(Observable o, Object arg) {

            Timber.d(" call update");

            // Assumes the notifying Observable is a LibResult; any other type would throw
            // ClassCastException here.
            String libResp = ((LibResult) o).getContent();

            if (pwLibCallBack != null) {
                pwLibCallBack.onResult(libResp);
            }

            // Unregistering happens after the callback, so if onResult throws, both observers stay
            // attached.
            unregisterPwLibRespObserver();
            unregisterPwLibRespInfoObserver();

        }
    };

    /**
     * Stays attached across any number of interim info notifications and is removed only when the
     * result observer fires.
     */
    private Observer observerPWLIBRESP_INFO = new Observer() {
        @Override
        public void update(Observable o, Object arg) {

            Timber.d(" call update");

            String libRespInfo = ((LibResult) o).getContent();

            handlePwLibInfo(libRespInfo);
        }

    };

    /**
     * The card-event methods only forward to the presenter and add no state of their own.
     */
    @Override
    public void setCardEventCallback(PWExternalInterfaces.CardEvent.Callback cardEventCallback) {
        presenter.setCardEventCallback(cardEventCallback);
    }

    @Override
    public void startIccEventListener() {
        presenter.startIccEventListener();
    }

    @Override
    public void startMagEventListener() {
        presenter.startMagEventListener();
    }

    @Override
    public void stopIccEventListener() {
        presenter.stopIccEventListener();
    }

    @Override
    public void stopMagEventListener() {
        presenter.stopMagEventListener();
    }

    public void setPwLibCallBack(PWLibContract.PWLib.PWLibCallBack pwLibCallBack) {
        this.pwLibCallBack = pwLibCallBack;
    }

    /**
     * Returns null if no Builder has called build yet.
     */
    public static RenmeVik getPwLibInstance() {
        return pwLibInstance;
    }

    /**
     * Casts to the concrete Presenter, so this throws ClassCastException if the DI graph supplies
     * a different implementation.
     */
    public void setTimerEvents(PWTimerEventsCoordinator timerEvents) {
        ((Presenter) presenter).setTimerEvents(timerEvents);
    }

    public void onCancelKeyPressed() {
        // 27: escape key code
        presenter.evtOnKeyDown(27, 0);
    }

    public int printImage(Bitmap bitmapImage, Hal.Printer.Alignment align) {
        return ((Presenter)presenter).printImage(bitmapImage, align);
    }

    /**
     * The static setters write to Configurations directly, so they work before or without a built
     * instance, and isToForceUpdate is passed through unchanged.
     */
    public static void setDriveInApp(boolean driveInApp_, boolean isToForceUpdate) {
        Configurations.setDriveInApp(driveInApp_, isToForceUpdate);
    }

    public static void setHasToDeleteBaseDir(boolean hasToDeleteBaseDir, boolean isToForceUpdate) {
        Configurations.setIsToDeleteBaseDir(hasToDeleteBaseDir, isToForceUpdate);
    }

    public static void setPoswebDataPath(String poswebDataPath_, boolean isToForceUpdate) {
        Configurations.setPoswebDataPath(poswebDataPath_, isToForceUpdate);
    }

    public static void setPrmVersion(int prmVersion, boolean isToForceUpdate) {
        Configurations.setPrmVersion(prmVersion, isToForceUpdate);
    }

    /**
     * Also relies on the concrete Presenter cast and returns its result as is.
     */
    public int smartCardDetectCard() {
        return ((Presenter) presenter).smartCardDetectCard();
    }

    /**
     * The steps are ordered: view first, then DI initialisation and component build, then
     * presenter lookup, view wiring and setListeners, which needs the presenter to be in place.
     */
    private RenmeVik(Context context, int screenWidth, int screenHeight, SystemFunctionsCoordinator.PowerFuncsListener powerFuncsListener, PwBrowserContract.View view, boolean isPwJarRunTime, boolean isPwJarWithWmlScript, PlatModuleContract platModuleContract) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.isPwJarRunTime = isPwJarRunTime;
        this.isPwJarWithWmlScript = isPwJarWithWmlScript;
        // The view is created before the DI graph is built because buildApplicationDepsComponent
        // receives it; the default view gets the presenter once the graph has built it.
        this.posWebVirtualView = (view == null) ? new PosWebVirtualView(context, presenter) : view;

        // initDI(context) runs before buildApplicationDepsComponent, which takes the view and
        // platModuleContract built above.
        DIResolver diResolver = new DIResolver();
        diResolver.initDI(context);
        PWMainComponent pwMainComponent = diResolver.buildApplicationDepsComponent(screenWidth, false, this.posWebVirtualView, platModuleContract);

        presenter = pwMainComponent.getPresenter();
        if (view == null) {
            ((PosWebVirtualView) posWebVirtualView).setPresenter(presenter);
        }
        // Runs only after the presenter exists and, for the default view, after the view has
        // received it.
        presenter.setListeners();


        // Builder always supplies a logging-only listener by default, so this is skipped only when
        // a caller explicitly passes null.
        if (powerFuncsListener != null) {
            ((Presenter) presenter).setPowerFuncsListener(powerFuncsListener);
        }
    }

    public void performRestart() {
        presenter.performRestart();
    }

    /**
     * Called from start and from callFunction, so the result observer is attached before the
     * presenter can publish a result.
     */
    private void registerPwLibRespObserver() {
        Timber.d(" registerPwLibRespObserver");
        presenter.addObserverToLibResult(observerPWLIBRESP);

    }

    private void unregisterPwLibRespObserver() {
        Timber.d(" unregisterPwLibRespObserver");
        presenter.removeObserverFromLibResult(observerPWLIBRESP);
    }

    private void registerPwLibRespInfoObserver() {
        Timber.d(" registerPwLibRespObserver");
        presenter.addObserverToLibResultInfo(observerPWLIBRESP_INFO);
    }

    private void unregisterPwLibRespInfoObserver() {
        Timber.d(" unregisterPwLibRespObserver");
        presenter.removeObserverFromLibResultInfo(observerPWLIBRESP_INFO);
    }

    /**
     * @param libRespInfo String (key=value&key1=value1 ...)
     *                    Handle Libs INFO message
     *                    and show respective messages in the screen!!
     */
    private void handlePwLibInfo(String libRespInfo) {

        // Example: "CODE=86&MESSAGE=Hi&TIMEOUT=30" yields three entries and shows a dialog;
        // "A=1&B=2" has no CODE, so nothing happens.
        HashMap<String, String> response = new HashMap<>();

        try {
            // A null message throws here, and the catch below only logs it.
            String[] firstSeparator = libRespInfo.split("&");

            //It is going to separate KEY=VALUE according to & (first loop) and = (second loop)!!
            for (String param : firstSeparator) {
                String[] secondSeparator = param.split("=", -1);
                // A pair without a value, such as "CODE=", keeps an empty value. A pair without "="
                // throws, and the catch then drops the whole message. For a value that contains "=", only the part
                // up to the next "=" is kept. If a key repeats, the last value wins.
                response.put(secondSeparator[0], secondSeparator[1]);
                Timber.d("handlePwLibInfo:" + secondSeparator[0]+"="+secondSeparator[1]);
            }

            // Info messages without a CODE entry are ignored silently.
            String key = response.get(KEY_CODE);
            if (key == null)
                return;

            switch (key) {

                // MESSAGE and TIMEOUT are copied in a fixed order; when either is missing from the
                // message, its pair carries a null value.
                case CODE_PP_CTLSSEXTCVM:
                    //CONTACTLESS-SIGNATURE ERROR
                    String[][] params = {{KEY_MESSAGE, response.get(KEY_MESSAGE)},
                            {KEY_TIMEOUT, response.get(KEY_TIMEOUT)}
                    };

                    PWDialogData pwDialogData =
                            new PWDialogData
                                    .Builder()
                                    .withParameters(params)
                                    .build();

                    // Uses either the caller's view or the default PosWebVirtualView, whichever
                    // the constructor picked.
                    posWebVirtualView.showDialog(pwDialogData);
                    return;
                default:
                    return;
            }

        } catch (Exception e){
            // Any failure in parsing or in showing the dialog is logged and swallowed, and no
            // callback is invoked for it.
            Timber.e(e);
        }
    }

    public void registerNetworkListeners() {
        presenter.registerNetworkListeners();
    }

    public void unregisterNetworkListeners() {
        presenter.unregisterNetworkListeners();
    }

    /**
     * Stores the function name and empty parameters, attaches only the result observer (not the
     * info one) and then starts native processing with the Builder's screen size and flags, so the
     * callback can receive the start-up result.
     */
    public void start() {
        Timber.d(" call start");
        Timber.d(" register observable");
        presenter.setPWLIBFUNC("INICIALIZANDO_BROWSER");
        presenter.setPWLIBFUNCPARAMS("");
        registerPwLibRespObserver();
        setPoswebDataPath("posweb_lib", false);
        presenter.startNativeProcessing(screenWidth, screenHeight, 26, 21, isPwJarRunTime, true, isPwJarWithWmlScript);
    }


    /**
     * Unset fields stay at Java defaults: null context and view, zero sizes, false flags and null
     * platModuleContract.
     */
    public static class Builder {
        Context context;
        PwBrowserContract.View view = null;
        /**
         * Default listener that only logs, used unless withPowerFuncsListener replaces it.
         */
        SystemFunctionsCoordinator.PowerFuncsListener powerFuncsListener = new SystemFunctionsCoordinator.PowerFuncsListener() {
            @Override
            public void onRestart() {
                Timber.d("onRestart");
            }

            @Override
            public void onShutDown() {
                Timber.d("onShutDown");
            }
        };

        int screenWidth;
        int screenHeight;
        boolean isPwJarRunTime;
        boolean isPwJarWithWmlScript;
        PlatModuleContract platModuleContract;

        public Builder withContext(Context val) {
            context = val;
            return this;
        }

        public Builder withScreenWidth(int val) {
            screenWidth = val;
            return this;
        }

        public Builder withScreenHeight(int val) {
            screenHeight = val;
            return this;
        }

        public Builder withViewImplementation(PwBrowserContract.View view_) {
            view = view_;
            return this;
        }

        public Builder withPowerFuncsListener(SystemFunctionsCoordinator.PowerFuncsListener powerFuncsListener_) {
            powerFuncsListener = powerFuncsListener_;
            return this;
        }

        /**
         * Can only switch isPwJarRunTime on; there is no builder method that sets it back to
         * false.
         */
        public Builder withPwJar() {
            this.isPwJarRunTime = true;
            return this;
        }

        public Builder withPwJarWithScript(boolean isPwJarWithWmlScript) {
            this.isPwJarWithWmlScript = isPwJarWithWmlScript;
            return this;
        }

        public Builder withPlatModuleContract(PlatModuleContract platModuleContract_){
            platModuleContract = platModuleContract_;
            return this;
        }

        /**
         * The first call constructs the instance; later calls return that same instance and ignore
         * this builder's values.
         */
        public RenmeVik build() {
            if (pwLibInstance == null) {
                pwLibInstance = new RenmeVik(context, screenWidth, screenHeight, powerFuncsListener, view, isPwJarRunTime, isPwJarWithWmlScript, platModuleContract);
            }
            return pwLibInstance;
        }
    }

    /**
     * The variable and response getters and setters are plain pass-throughs with no caching here.
     */
    public String getEnv(String varName){
        return presenter.getEnv(varName);
    }

    public String getVar(String varName){
        return presenter.getVar(varName);
    }

    public void setVar(String varName, String value){
        presenter.setVar(varName, value);
    }

    public void setEnv(String varName, String value){
        presenter.setEnv(varName, value);
    }

    public String getPWLIBRESP_CV_LOJA() {
        return presenter.getPWLIBRESP_CV_LOJA();
    }

    public String getPWLIBRESP_CV_CLIENTE() {
        return presenter.getPWLIBRESP_CV_CLIENTE();
    }

    public String getPWLIBRESP_INFO() {
        return presenter.getPWLIBRESP_INFO();
    }

    /**
     * Both observers are attached before the function and parameters are stored and Enter is
     * simulated, so a result published while the key is handled is not missed.
     */
    private void callFunction(String func, String params) {

        Timber.d(" callFunction func=" + func);

        registerPwLibRespObserver();
        registerPwLibRespInfoObserver();

        presenter.setPWLIBFUNC(func);
        presenter.setPWLIBFUNCPARAMS(params);
        // 13: enter key code
        presenter.processKey(0, 13);
    }

    public void setBluetoothDevice(String add) {
        presenter.setBTDevice(add);
    }

    public ArrayList<String> getPairedDevices(){
        return presenter.getPairedDevices();
    }

    public void executeOnPWThread(Runnable runnable){
        presenter.executeOnPWThread(runnable);
    }

    public void grantedPermission(){
        presenter.grantedPermission();
    }

    /**
     * Each present argument adds "key=value&" in a fixed order. Example: ecNum "123", host "h" and
     * the rest null give "LECNum=123&LIP=h&", and all nulls give "".
     */
    @Override
    public void init(String ecNum, String host, String port, String url) {

        String func = "init";
        String params = "";

        params += (ecNum != null) ? "LECNum=" + ecNum + "&" : "";
        params += (url != null) ? "LURL=" + url + "&" : "";
        params += (host != null) ? "LIP=" + host + "&" : "";
        params += (port != null) ? "LPorta=" + port + "&" : "";

        callFunction(func, params);
    }

    @Override
    public void deconfigure(String ignore) {

        String func = "dcfg";
        // Unlike init, this adds no trailing "&"; a null argument sends an empty parameter string.
        String params = (ignore != null) ? "LIgnore=" + ignore : "";

        callFunction(func, params);
    }

    @Override
    public void getVersion() {

        String func = "vers";
        String params = "";

        callFunction(func, params);
    }

    @Override
    public void testCommunication() {

        String func = "tcom";
        String params = "";

        callFunction(func, params);
    }

    /**
     * LCP gets a trailing "&" only when orderID follows. Example: type "CREDITO", amount "100", cp
     * "1", orderID "A7" give "LTipo=CREDITO&LValor=100&LCP=1&LOrderId=A7".
     */
    @Override
    public void transact(String type, String payment, String amount, String cardNum, String last4Digits, String cvv, String ccInfo, String expDate, String installments, String rate, String preAuth, String cv, String cp, String orderID) {

        String func = "tran";
        String params = "";

        params += (type != null) ? "LTipo=" + type + "&" : "";
        params += (payment != null) ? "LPagamento=" + payment + "&" : "";
        params += (amount != null) ? "LValor=" + amount + "&" : "";
        params += (cardNum != null) ? "LNumCartao=" + cardNum + "&" : "";
        params += (last4Digits != null) ? "L4Last=" + last4Digits + "&" : "";
        params += (cvv != null) ? "LCVV=" + cvv + "&" : "";
        params += (ccInfo != null) ? "LCCInfo=" + ccInfo + "&" : "";
        params += (expDate != null) ? "LDataExp=" + expDate + "&" : "";
        params += (installments != null) ? "LParcelas=" + installments + "&" : "";
        params += (rate != null) ? "LJuros=" + rate + "&" : "";
        params += (preAuth != null) ? "LPreAut=" + preAuth + "&" : "";
        params += (cv != null) ? "LCV=" + cv + "&" : "";
        params += (cp != null) ? "LCP=" + cp + ((orderID != null) ? "&" : "") : "";
        params += (orderID != null) ? "LOrderId=" + orderID : "";

        callFunction(func, params);
    }

    /**
     * Passes the caller's function name and parameter string to callFunction unchanged, with no
     * encoding.
     */
    @Override
    public void genericCmd(String func, String params) {
        callFunction(func, params);
    }

    /**
     * LTipo and LPagamento are always sent with fixed values. Example: amount "50" and the rest
     * null give "LValor=50&LTipo=CREDITO&LPagamento=VISTA&".
     */
    @Override
    public void preAuthorize(String amount, String cardNum, String last4Digits, String cvv, String ccInfo, String expDate) {

        String func = "prea";
        String params = "";

        params += (amount != null) ? "LValor=" + amount + "&" : "";
        params += "LTipo=CREDITO&";
        params += "LPagamento=VISTA&";
        params += (cardNum != null) ? "LNumCartao=" + cardNum + "&" : "";
        params += (last4Digits != null) ? "L4Last=" + last4Digits + "&" : "";
        params += (cvv != null) ? "LCVV=" + cvv + "&" : "";
        params += (ccInfo != null) ? "LCCInfo=" + ccInfo + "&" : "";
        params += (expDate != null) ? "LDataExp=" + expDate : "";

        callFunction(func, params);
    }

    /**
     * Follows the same key=value& pattern as transact, with LCP last and without a trailing "&".
     */
    @Override
    public void cancel(String type, String payment, String amount, String cardNum, String last4Digits, String cvv, String ccInfo, String expDate, String installments, String rate, String cv, String AutNum, String preAuth, String cp) {

        String func = "canc";
        String params = "";

        params += (type != null) ? "LTipo=" + type + "&" : "";
        params += (payment != null) ? "LPagamento=" + payment + "&" : "";
        params += (amount != null) ? "LValor=" + amount + "&" : "";
        params += (cardNum != null) ? "LNumCartao=" + cardNum + "&" : "";
        params += (last4Digits != null) ? "L4Last=" + last4Digits + "&" : "";
        params += (cvv != null) ? "LCVV=" + cvv + "&" : "";
        params += (ccInfo != null) ? "LCCInfo=" + ccInfo + "&" : "";
        params += (expDate != null) ? "LDataExp=" + expDate + "&" : "";
        params += (installments != null) ? "LParcelas=" + installments + "&" : "";
        params += (rate != null) ? "LJuros=" + rate + "&" : "";
        params += (cv != null) ? "LNSU=" + cv + "&" : "";
        params += (AutNum != null) ? "LAutNum=" + AutNum + "&" : "";
        params += (preAuth != null) ? "LPreAut=" + preAuth + "&" : "";
        params += (cv != null) ? "LCV=" + cv + "&" : "";
        params += (cp != null) ? "LCP=" + cp : "";

        callFunction(func, params);
    }

    @Override
    public void printCustomerReceipt() {

        String func = "printcust";
        String params = "";

        callFunction(func, params);
    }

    @Override
    public void reprintLastTransactionReceipt(String isEstablishment) {
        // params is overwritten, not appended, and a null isEstablishment sends "".
        String func = "repr";
        String params = "";
        params = (isEstablishment != null) ? "LCVVia=" + isEstablishment : "";
        callFunction(func, params);
    }

    @Override
    public void showMessage(boolean showMessage) {
        // PPPFEEDBACK is set to "1" or "0" from showMessage. The reads before and after only feed the log.
        Timber.d("Antes de chamar a getVar ");
        String test = presenter.getVar("PPPFEEDBACK");
        Timber.d("Show message: " + test);
        // Writes through this class's own setVar, which forwards to the presenter.
        setVar("PPPFEEDBACK", showMessage ? "1" : "0");
        test = presenter.getVar("PPPFEEDBACK");
        Timber.d("Show message após: " + test);
    }

    /**
     * Reads the public coordinatorHolder field of the concrete Presenter, so it needs the same
     * cast as the other Presenter-only calls.
     */
    public CoordinatorHolder getCoordinatorManager(){
        return ((Presenter)presenter).coordinatorHolder;
    }

    /**
     * Only positive codes reach the presenter; 0 or -5, for example, are logged as errors and
     * dropped.
     */
    public void setAppVersionCode(int appVersionCode) {
        if ( appVersionCode > 0 )
            presenter.setAppVersionCode(appVersionCode);
        else
            Timber.e("Invalid appVersionCode!! Please use a positive integer!!");
    }

    /**
     * Stores the handler in the presenter; this class keeps no copy of it.
     */
    public void setExitScreenHandler(PwBrowserContract.Java2C.BrowserActions.ExitScreenHandler exitScreenHandler) {
        presenter.setExitScreenHandler(exitScreenHandler);
    }

    public void setVwKeyDialogHandler(PwBrowserContract.Java2C.BrowserActions.PoswebKeyDialogHandler poswebKeyDialogHandler) {
        presenter.setPoswebKeyDialogHandler(poswebKeyDialogHandler);
    }

    // Methods below are PWLogManager related.
    @Override
    public void clearMailConfigs() {
        // The log-manager methods forward to the presenter, and the boolean ones return its result
        // unchanged.
        presenter.clearMailConfigs();
    }

    @Override
    public void zipLogFile() {
        presenter.zipLogFile();
    }

    @Override
    public boolean cacheMailConfig(MailConfig mailConfig) {
        return presenter.cacheMailConfig(mailConfig);
    }

    @Override
    public void mailLogIfCached() {
        presenter.mailLogIfCached();
    }

    @Override
    public boolean mailPreviousLog(MailConfig mailConfig) {
        return presenter.mailPreviousLog(mailConfig);
    }

}
