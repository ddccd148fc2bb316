/*
 * Bridges the Android browser view and the native engine by relaying calls between them through a
 * set of coordinators. The Builder supplies the view, executor, assets and log managers and a
 * CoordinatorHolder, and the constructor copies the coordinator references out of the holder.
 * setListeners must be called afterwards to register this presenter as the listener on those
 * coordinators. Most UI events are wrapped in Runnables and queued on the PWExecutor so native
 * calls run on its thread, while callbacks coming back from the native side are forwarded straight
 * to the view. The static hasStarted flag limits native startup to once per process, and
 * processingEvent drops overlapping key, anchor and button events.
 */
package br.com.sollavex.android.porting.posweb;

import android.graphics.Bitmap;
import android.net.Uri;

import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCCoordinator;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;
import br.com.sollavex.android.porting.posweb.components.java2c.PinPadCoordinator;
import br.com.sollavex.android.porting.posweb.executor.PWExecutor;
import br.com.sollavex.android.porting.posweb.mail.MailData;
import br.com.sollavex.android.porting.posweb.util.Util;
import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;
import br.com.sollavex.novastecnologias.android.ui.generic.navdrawer.NavDrawerItem;
import br.com.sollavex.novastecnologias.android.ui.generic.surface.Surface;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.SpriteDummy;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.TextContent;
import br.com.sollavex.novastecnologias.ui.generic.IWidget;

import com.sylefen.mail.MailConfig;
import com.sylefen.posweb.R;
import com.sylefen.pwhal.common.configuration.Configurations;
import com.sylefen.pwhal.common.coordinator.BaseCoordinator;
import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.coordinator.Hal;
import com.sylefen.pwhal.common.coordinator.PrinterCoordinator;
import com.sylefen.pwhal.common.coordinator.SystemFunctionsCoordinator;
import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwhal.common.printer.SmartPhonePrinterCompat;
import com.sylefen.pwhal.common.util.PWBitmapHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

/**
 * Implements all contracts crossing boundaries between the browser and its view.
 */
public class Presenter implements PwBrowserContract.Presenter {

    /**
     * Static, so it is shared by every Presenter in the process: a second instance sees it already
     * true and skips startup. No code here resets it, and onResume and onPause also read it.
     */
    private static boolean hasStarted = false;// Set once native processing has been started
    /**
     * Makes registerNetworkListeners and unregisterNetworkListeners idempotent, so repeated
     * lifecycle calls never register or unregister the network listeners twice in a row.
     */
    private boolean isNetworkRegistered;
    /**
     * Set together with the next two flags from the arguments of the first startNativeProcessing
     * call.
     */
    private boolean pwLibRunTime;
    private boolean pwJarRunTime;
    private boolean pwJarWithScript;

    private PwBrowserContract.View view;
    /**
     * The source of every coordinator. It must be set before the constructor runs, because
     * injectCoordinatorManager dereferences it there.
     */
    public CoordinatorHolder coordinatorHolder;
    /**
     * Queue on which native calls run. shutdownPOSWEB, restartPosweb and performRestart ask it to
     * quit before calling into native code.
     */
    private PWExecutor pwExecutor;
    private PwBrowserContract.PWAssetsManager pwAssetsManager;
    private PwBrowserContract.PWLogManager pwLogManager;
    /**
     * When true, setBuildConfigurations writes nothing to Configurations. It is copied from the
     * Builder, where withMockedConfigurations sets it.
     */
    public boolean mockConfigurations;
    private PwBrowserContract.C2java.ScreenConstructor c2javaScreenConstructor;
    private PwBrowserContract.C2java.ScreenInitializer c2JavaInitializerScreen;

    private PwBrowserContract.C2java.Infra infrastructure;
    private PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord screenRuntime;
    private PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions debugFLoatingControlActions;
    private PwBrowserContract.Java2C.UIEventsCoord java2cUiEvents;
    private PwBrowserContract.Java2C.BrowserActions java2cBrowserActions;
    private PWTimerEventsCoordinator timerEvents;
    private Hal.Scanner scannerCoordinator;
    private PwBrowserContract.Java2C.PinPadCoordinator pinPadCoordinator;
    private CoordinatorContract.SystemFunctions sysFuncs;
    private CoordinatorContract.SystemInfo systemInfo;
    private Hal.Smartcard smartCardCoordinator;
    private CoordinatorContract.Contactless contactlessCoordinator;
    private Hal.Printer androidPrinter;
    private CoordinatorContract.PinPadInterface androidPPPwHal;
    private Hal.Event androidEvent;
    private Hal.Network network;
    /**
     * Shared by evtkey, evtAnchorLabelProcess and evtButtonWidgets. While one of these events is
     * queued or running, the others are dropped rather than queued. The flag is cleared on the
     * executor thread only after the native call ends.
     */
    private volatile boolean processingEvent;

    /**
     * Stores the coordinator in the holder only, not in the timerEvents field. The field keeps its
     * old value until injectCoordinatorManager runs again.
     */
    public void setTimerEvents(PWTimerEventsCoordinator timerEvents) {
        coordinatorHolder.getPwCoordHolder().setTimerEvents(timerEvents);
    }

    /**
     * Sets all framework coordinators on the {@link Presenter}
     */
    public void injectCoordinatorManager() {
        this.java2cUiEvents = coordinatorHolder.getPwCoordHolder().getJava2cUiEvents();
        this.java2cBrowserActions = coordinatorHolder.getPwCoordHolder().getJava2cBrowserActions();

        this.c2javaScreenConstructor = coordinatorHolder.getPwCoordHolder().getC2javaScreenConstructor();
        this.c2JavaInitializerScreen = coordinatorHolder.getPwCoordHolder().getC2JavaInitializerScreen();
        this.timerEvents = coordinatorHolder.getPwCoordHolder().getTimerEvents();
        this.infrastructure = coordinatorHolder.getPwCoordHolder().getInfrastructure();
        this.screenRuntime = coordinatorHolder.getPwCoordHolder().getScreenRuntime();
        this.debugFLoatingControlActions = coordinatorHolder.getPwCoordHolder().getDebugFLoatingControlActions();
        this.pinPadCoordinator = coordinatorHolder.getPwCoordHolder().getPinPadCoordinator();

        // Platform coordinators follow. Later code casts several of them to concrete classes, so
        // the holder must supply those types.
        this.contactlessCoordinator = coordinatorHolder.getPlatCoordHolder().getCoordinatorContractContactLess();
        this.smartCardCoordinator = coordinatorHolder.getPlatCoordHolder().getHalSmartCard();
        this.scannerCoordinator = coordinatorHolder.getPlatCoordHolder().getHalScanner();
        this.androidPrinter = coordinatorHolder.getPlatCoordHolder().getHalPrinter();
        this.androidEvent = coordinatorHolder.getPlatCoordHolder().getHalEventDevice();
        this.androidPPPwHal = coordinatorHolder.getPlatCoordHolder().getCoordinatorContractPinPad();
        this.systemInfo = coordinatorHolder.getPlatCoordHolder().getCoordinatorContractSystemInfo();
        this.sysFuncs = coordinatorHolder.getPlatCoordHolder().getCoordinatorContractSystemFunctions();
        this.scannerCoordinator = coordinatorHolder.getPlatCoordHolder().getHalScanner();
        this.network = coordinatorHolder.getPlatCoordHolder().getHalNetwork();
    }

    /**
     * Forwards restart and shutdown requests to the browser actions.
     */
    private SystemFunctionsCoordinator.PowerFuncsListener powerFuncsListener =
            new SystemFunctionsCoordinator.PowerFuncsListener(){
                @Override public void onRestart() {  java2cBrowserActions.restartPosweb();}
                @Override public void onShutDown() {  java2cBrowserActions.shutdownPOSWEB(); }
            };

    /**
     * Listens to SystemFunctions coord requests like RestartPosweb and ShutdownPosweb.
     * In order to not expose platform specific coordinator calls to Screen and keep listening to these events
     * a link between PWCoord, in this case BrowserActions, and PlatSysFunc needs to be made.
     */
    public void setPowerFuncsListener(SystemFunctionsCoordinator.PowerFuncsListener powerFuncsListener) {
        // Replaces the default listener. If sysFuncs is already injected, the new listener is
        // pushed to it at once; setListeners pushes the current field value again later.
        this.powerFuncsListener = powerFuncsListener;
        if (sysFuncs != null) {
            ((SystemFunctionsCoordinator) sysFuncs).setPowerFuncsListener(powerFuncsListener);
        }
    }

    /**
     * Registers this presenter as a listener on every coordinator that reports back to the UI. It
     * must run after construction, because all the coordinator fields are read here. The casts
     * throw ClassCastException if the injected coordinators are not the expected concrete classes.
     */
    @Override
    public void setListeners() {
        ((PwBrowserContract.Java2C.BrowserActions.ShutDownListener) java2cBrowserActions).setShutDownResquestListener(this);
        ((PwBrowserContract.Java2C.BrowserActions.RestartListener) java2cBrowserActions).setRestartRequestListener(this);
        ((PwBrowserContract.Java2C.BrowserActions.AlertBlockingListener) java2cBrowserActions).setAlertBlockingListener(this);

        ((SystemFunctionsCoordinator) sysFuncs).setPowerFuncsListener(powerFuncsListener);
        contactlessCoordinator.setNfcListener(this);
        timerEvents.setDirectActions(this);
        // The assets manager reports to the screen initializer, which in turn reports to this
        // presenter; init progress reaches the view through onUpdatedIntialization.
        pwAssetsManager.setListener(c2JavaInitializerScreen);
        c2JavaInitializerScreen.setListener(this);

        infrastructure.setFingerPrintAuthListener(this);
        infrastructure.setPermissionListener(this);

        screenRuntime.setListener(this);
        ((DFCCoordinator) debugFLoatingControlActions).setDfcCoordinatorListener(this);

        ((PinPadCoordinator) pinPadCoordinator).setBluetoothListener(this);
        ((PinPadCoordinator) pinPadCoordinator).setDialogListener(this);

        // On the SmartPhone platform the printer device gets this presenter as its
        // SmartPhonePrinterCompat, looked up by reflection

        if(((BaseCoordinator) androidPrinter).getPlatName().equals("SmartPhone")) {
            Object auxSmartPhonePrinter = ((PrinterCoordinator) androidPrinter).getPrinterDevice();
            String methodName = "setSmartPhonePrinterCompat";
            Class[] parameterTypes = new Class[]{SmartPhonePrinterCompat.class};
            Method method = null;
            try {
                method = auxSmartPhonePrinter.getClass().getMethod(methodName, parameterTypes);
                method.invoke(auxSmartPhonePrinter, this);
            } catch (NoSuchMethodException e) {
                Timber.e(e);
            } catch (IllegalAccessException e) {
                Timber.e(e);
            } catch (InvocationTargetException e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void registerNetworkListeners() {
        // Registers only when a network coordinator exists and registration has not happened yet.
        if (network != null && !isNetworkRegistered) {
            network.registerListeners();
            isNetworkRegistered = true;
        }
    }

    @Override
    public void unregisterNetworkListeners() {
        // Only undoes a registration this presenter made; a call with nothing registered does
        // nothing.
        if (network != null && isNetworkRegistered) {
            network.unregisterListeners();
            isNetworkRegistered = false;
        }
    }

    /**
     * These log and mail methods delegate directly to the log manager on the caller's thread.
     */
    @Override
    public void zipLogFile() {
        pwLogManager.zipLogFile();
    }

    @Override
    public boolean cacheMailConfig(MailConfig mailConfig) {
        return pwLogManager.cacheMailConfig(mailConfig);
    }

    @Override
    public void mailLogIfCached() {
        pwLogManager.mailLogIfCached();
    }

    @Override
    public boolean mailPreviousLog(MailConfig mailConfig) {
        return pwLogManager.mailPreviousLog(mailConfig);
    }

    @Override
    public void clearMailConfigs() {
        pwLogManager.clearMailConfigs();
    }

    /**
     * On the first call in the process, this zips the log, mails any cached log, shows init
     * progress, stores the runtime flags, applies configurations and registers network listeners.
     * It then queues the asset transfer and native start in one Runnable, so the assets are in
     * place before the engine starts. Later calls do nothing unless running under test, in which
     * case they queue a test restart.
     */
    @Override
    public void startNativeProcessing(
            final int screenWidth, final int screenHeight,
            final int numCols, final int numLines,
            final boolean isPwJarRuntime,
            final boolean isPwLibRuntime,
            final boolean isPwJarWithWmlScript) {
        if (!hasStarted) {
            pwLogManager.zipLogFile();
            pwLogManager.mailLogIfCached();
            // The flag is set on the calling thread before the queued job runs, so a second call
            // made while native startup is still pending takes the else branch.
            hasStarted = true;
            view.showInitProgress(true);
            this.pwJarRunTime = isPwJarRuntime;
            this.pwLibRunTime = isPwLibRuntime;
            this.pwJarWithScript = isPwJarWithWmlScript;
            setBuildConfigurations();
            registerNetworkListeners();
            pwExecutor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            pwAssetsManager.transferAssetsIfNeeded();
                            java2cBrowserActions.
                                    startNativeProcessing(screenWidth, screenHeight, numCols, numLines,
                                            isPwJarRuntime,
                                            isPwLibRuntime,
                                            isPwJarWithWmlScript);
                        }
                    });
        } else {
            if (Util.isRunningTest()) {
                restartForTesting();
            }
        }
    }

    /**
     * Runs from both the constructor and startNativeProcessing, so the same values are written
     * twice unless mockConfigurations is true.
     */
    private void setBuildConfigurations() {
        if (!mockConfigurations) {
            Configurations.setDriveInApp(true, false);
            Configurations.setPoswebDataPath("posweb_muxi", false);
            Configurations.setPrmVersion(0, false);
            Configurations.setIsToDeleteBaseDir(true, false);
        }
    }

    @Override
    public void restartForTesting() {
        // Queued so the restart runs on the executor thread like the other native calls.
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Presenter.this.java2cBrowserActions.restartForTesting();
            }
        });
    }

    /**
     * The parameter string is captured by the Runnable and handed to native code unchanged on the
     * executor thread.
     */
    @Override
    public void externalCall(final String mPWRIPARAMS) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cBrowserActions.externalCall(mPWRIPARAMS);
            }
        });
    }

    /**
     * Checks the input typed into a PWDialog Edit.
     *
     * @param row position of the Dialog Edit to check
     * @return Info if the typed input is valid or not
     */
    @Override
    public boolean checkIfStringInputIsValid(int row) {
        // Runs synchronously on the caller's thread, not through the executor, so the caller gets
        // the result immediately.
        return java2cBrowserActions.checkIfStringInputIsValid(row);
    }

    /**
     * Delivers the PWRIPARAMS to C.
     */
    @Override
    public void setPWRIPARAMS(String mPWRIPARAMS) {
        // Also synchronous, unlike externalCall, which queues the same kind of value.
        java2cBrowserActions.setPWRIPARAMS(mPWRIPARAMS);
    }

    /**
     * Screen content built by the native side is handed straight to the view.
     */
    @Override
    public void showWidgetsAndSurfaces(
            List<IWidget> iWidgets,
            boolean listGridUsed, int gravity, int localGravity, int pwsoftkeyoff,
            List<SpriteDummy> spriteDummies) {
        view.showWidgetsAndSurfaces(iWidgets, listGridUsed, gravity, localGravity, pwsoftkeyoff, spriteDummies);
    }

    @Override
    public void showSurfaces(List<Surface> surfaces) {
        view.showSurfaces(surfaces);
    }

    @Override
    public void frameShow(int pwgravity, int pwsoftkeyoff) {
        // Passes this presenter so the screen constructor can report back through the presenter
        // contract.
        c2javaScreenConstructor.requestFrameShow(pwgravity, pwsoftkeyoff, this);
    }

    @Override
    public void showSurfaces() {
        c2javaScreenConstructor.requestShowSurface(this);
    }

    @Override
    public void setWaterMarkAsBackground(PWBitmapHolder pwBitmapHolder) {
        this.view.setBackgroundBitmap(pwBitmapHolder);
    }

    @Override
    public void removeWaterMarkFromBackground() {
        this.view.removeBackground();
    }

    /**
     * Lock or Unlock the android keyboard; 1 locks it.
     */
    @Override
    public void setKeyboardLock(int lock) {
        // Only the value 1 locks; 0 and every other value unlock.
        view.lockKeyboard(lock==1);
    }

    @Override
    public void processDialogBuilder(PWDialogData params) {
        this.view.showDialog(params);
    }

    @Override
    public void processDialogBuilder(PWDialogData params, IPWDialogActions ipwDialogActions) {
        this.view.showDialog(params, ipwDialogActions);
    }

    @Override
    public void hideCreatedDialog() {
        this.view.onHideDialog();
    }

    @Override
    public void showSmartPhonePrinter(PWDialogData params) {
        // The smartphone printer dialog reuses the generic dialog path with no extra actions.
        processDialogBuilder(params);
    }

    @Override
    public void waitUserDismissPrinterDialog() {
        // Blocks the browser thread through the view. A later unlockBrowserThread is what releases
        // it.
        view.lockBrowserThread();
    }

    @Override
    public void lockBrowserThread() {
        view.lockBrowserThread();
    }

    @Override
    public void unlockBrowserThread() {
        view.unlockBrowserThread();
    }

    /**
     * Behaves the same as hideCreatedDialog; both call onHideDialog.
     */
    @Override
    public void hideDialog() {
        view.onHideDialog();
    }

    /**
     * Queued behind pending executor work. Inside the job, quit is requested first and native
     * shutdown is then called on the executor thread.
     */
    @Override
    public void shutdownPOSWEB() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                pwExecutor.quit();
                java2cBrowserActions.shutdownPOSWEB();
            }
        };
        pwExecutor.execute(r);
    }

    /**
     * Same shape as shutdownPOSWEB, but it calls the native restart instead.
     */
    @Override
    public void restartPosweb() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                pwExecutor.quit();
                java2cBrowserActions.restartPosweb();
            }
        };
        pwExecutor.execute(r);
    }

    /**
     * Lets other components run their own work on the same thread as the native calls.
     */
    @Override
    public void executeOnPWThread(Runnable runnable) {
        pwExecutor.execute(runnable);
    }

    /**
     * Unlike restartPosweb, this runs directly on the caller's thread and is not queued.
     */
    @Override
    public void performRestart() {
        pwExecutor.quit();
        java2cBrowserActions.performRestart();
    }

    /**
     * The attachment path is captured and deleted by native code on the executor thread.
     */
    @Override
    public void deleteEmailAttachement(final String emailAttachement) {
        pwExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        java2cBrowserActions.deleteEmailAttachement(emailAttachement);
                    }
                });
    }

    @Override
    public void processTextChange(final String text, final int displayBufferPosition, final int backKey) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PwBrowserContract.Presenter myself = (PwBrowserContract.Presenter) Presenter.this;
                java2cUiEvents.evtText(text, displayBufferPosition, backKey, myself);
            }
        });
    }

    /**
     * For the cancel key, the pinpad, contactless and pinpad HAL cancels are tried in that order,
     * and the chain stops at the first one that returns true. The key reaches evtkey only if none
     * consumed it. For example, with contactless detection active: cancelOperation returns false,
     * abortDetectCard returns true, and evtkey is not called. Any other key goes straight to
     * evtkey.
     */
    @Override
    public void processKey(final int displayBufferPosition, int key) {
        boolean processed = false;
        if (key == 27) { // cancel key
            processed = pinPadCoordinator.cancelOperation(key);
            if (!processed)
                processed = contactlessCoordinator.abortDetectCard();
            if (!processed)
                processed = androidPPPwHal.cancelGetCard();
        }
        if (!processed)
            evtkey(displayBufferPosition, key);
    }

    /**
     * Intentionally empty; no library function handling happens on this path.
     */
    @Override
    public void processLibFUnc(int displayBufferPosition, int key) {}

    /**
     * These view updates run on the caller's thread with no queuing.
     */
    @Override
    public void changeFocus(int lineToGetFocus) {
        view.onChangeFocus(lineToGetFocus);
    }

    @Override
    public void updateCaretPosition(int pos) {
        view.updateCaretPosition(pos);
    }

    @Override
    public void updateCaretVisibility(byte update) {
        view.updateCaretVisibility(update);
    }

    @Override
    public void dispatchLocationSettingChoose(boolean isCanceled) {
        this.screenRuntime.dispatchLocationSettingChoose(isCanceled);
    }

    /**
     * hasOpenSmartOrMagDevice is queried on the caller's thread before the started check.
     * Listeners restart only if native processing has begun and a smart or magnetic device is
     * open.
     */
    @Override
    public void onResume() {
        boolean isCheckingEvt = java2cBrowserActions.hasOpenSmartOrMagDevice();
        if (hasStarted && isCheckingEvt) {
            this.androidEvent.startSmartListener();
            this.androidEvent.startMagneticListener();
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the listeners stop only under the same two conditions.
        boolean isCheckingEvt = java2cBrowserActions.hasOpenSmartOrMagDevice();
        if (hasStarted && isCheckingEvt) {
            this.androidEvent.stopSmartListener();
            this.androidEvent.stopMagneticListener();
        }
    }

    @Override
    public void grantedPermission() {
        // Permission and fingerprint results go straight to the infrastructure coordinator, which
        // reported the requests via onPermissionNotGranted and onFingerPrintAuthRequest.
        infrastructure.permissionIsGranted();
    }

    @Override
    public void isUserAuthorizedByFingerPrint(boolean authorized) {
        infrastructure.userFPAuthorization(authorized);
    }

    /**
     * Called by the UI when a positive button is clicked.
     * @param textEdit The text from an optionnal EditText in the dialog
     */
    @Override
    public void onPositiveButtonClick(String textEdit){
        // Action code 1 marks the positive button. The call is made directly, not through the
        // executor.
        java2cUiEvents.evtDialog((byte) 1, textEdit);
    }

    /**
     * Called by the UI when a negative button is clicked.
     */
    @Override
    public void onNegativeButtonClick(){
        // Action code 2 marks the negative button and always sends an empty string as the text.
        java2cUiEvents.evtDialog((byte) 2, "");
    }

    @Override
    public void onSendEmailButtonClick(String attachmentFilePath, PWBitmapHolder pwBitmapHolder) {
        // A null holder makes this a no-op. Otherwise the image is stored at the given path, the
        // subject comes from the PWEMAILSUBJECT environment variable, and recipient and body are
        // left empty.
        if (pwBitmapHolder!=null) {
            String subject = java2cBrowserActions.getEnv("PWEMAILSUBJECT");
            Uri uri = com.sylefen.pwhal.common.util.Util.storeImageAndReturnUri(pwBitmapHolder, attachmentFilePath);
            view.openMailSenderApp("", subject,"", uri);
        }
    }

    @Override
    public int sendEmail(MailData mailData) {
        // Returns whatever int the view reports. No attachment is sent on this path.
        return view.openMailSenderApp(
                mailData.getEmailTo(),
                mailData.getSubject(),
                mailData.getBody(),
                null);
    }

    @Override
    public boolean isIdlePage() {
        // These native queries and variable accessors run synchronously on the caller's thread.
        return java2cBrowserActions.isIdlePage();
    }

    @Override
    public void kill() {
        java2cBrowserActions.kill();
    }

    @Override
    public String getEnv(String varName) {
        return java2cBrowserActions.getEnv(varName);
    }

    @Override
    public String getVar(String varName) {
        return java2cBrowserActions.getVar(varName);
    }

    @Override
    public void setEnv(String varName, String value) {
        java2cBrowserActions.setEnv(varName, value);
    }

    @Override
    public void setVar(String varName, String value) {
        java2cBrowserActions.setVar(varName, value);
    }

    @Override
    public int getLineOfEvtInputOnIconGridOrText(int position, byte type) {
        return java2cBrowserActions.getLineOfEvtInputOnIconGridOrText(position, type);
    }

    @Override
    public void dispatchNfcEvent(final long event) {
        // The event code is captured and dispatched on the executor thread.
        pwExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        java2cBrowserActions.dispatchNfcEvent(event);
                    }
                });
    }

    @Override
    public void evtAnchorLabelProcess(final int displayBufferPos) {
        // The flag is set before queuing and cleared after the native call returns. A second
        // anchor, key or button event arriving in between is dropped, not queued.
        if (!processingEvent) {
            processingEvent = true;
            pwExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    java2cUiEvents.evtAnchorLabelProcess(displayBufferPos);
                    processingEvent = false;
                }
            });
        }
    }

    /**
     * Called by the UI when a Widget is clicked.
     * @param displayBufferPosition Widget index, starting on 0 for the first one.
     */
    @Override
    public void evtCompound_Process(final int displayBufferPosition) {
        // No processingEvent guard here: every click is queued, even while another event is
        // running.
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtCompound_Process(displayBufferPosition);
            }
        });
    }

    @Override
    public void evtSimulatePwDown(final int displayBufferPosition) {
        // Press and release are queued as separate jobs, each carrying only the buffer position.
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtSimulatePwDown(displayBufferPosition);
            }
        });
    }

    @Override
    public void evtSimulatePwUp(final int displayBufferPosition) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtSimulatePwUp(displayBufferPosition);
            }
        });
    }

    /**
     * This should be called by the UI when a scrollable menu item is selected.
     * @param displayBufferPos Index of the selected item
     */
    @Override
    public void evtOptionList(final int displayBufferPos) {
        // Single-choice selections are queued with the item index unchanged.
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtOptionList(displayBufferPos);
            }
        });
    }

    @Override
    public void evtMultipleOptionList(final int displayBufferposition) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtMultipleOptionList(displayBufferposition);
            }
        });
    }

    @Override
    public void evtCompound_Change(final int displayBufferPosition) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtCompound_Change(displayBufferPosition);
            }
        });
    }

    @Override
    public void evtAnchorLabelChangeCurrentRow(final int displayBufferPosition) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtAnchorLabelChangeCurrentRow(displayBufferPosition);
            }
        });
    }

    @Override
    public void evtCustomScrollView(final int displayBufferPosition) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtCustomScrollView(displayBufferPosition);
            }
        });
    }

    @Override
    public void evtTouchUP() {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtTouchUP();
            }
        });
    }

    @Override
    public void evtkey(final int displayBufferPosition, final int key) {
        // For example, two quick key presses: the first sets the flag and is queued, and the
        // second finds it set and is discarded. The finally clears the flag even if the native
        // call throws, so later keys are not blocked.
        if (!processingEvent) {
            processingEvent = true;
            pwExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        java2cUiEvents.evtkey(displayBufferPosition, key);
                    } finally {
                        processingEvent = false;
                    }
                }
            });
        }
    }

    @Override
    public void addObserverToLibResult(final Observer observer) {
        // Registration runs on the executor thread when this job executes, not on the caller's
        // thread.
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getLibResult().addObserver(observer);
            }
        });
    }

    @Override
    public void addObserverToLibResultInfo(final Observer observer) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getLibResultInfo().addObserver(observer);
            }
        });
    }

    @Override
    public void removeObserverFromLibResult(Observer observer) {
        // Runs immediately on the caller's thread without queuing.
        getLibResult().deleteObserver(observer);
    }

    @Override
    public void removeObserverFromLibResultInfo(Observer observer) {
        getLibResultInfo().deleteObserver(observer);
    }

    @Override
    public void evtButtonWidgets(final long widgetMemoryReference) {
        // The widget reference is passed through unchanged; the same drop rule as evtkey applies.
        if (!processingEvent) {
            processingEvent = true;
            pwExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    java2cUiEvents.evtButtonWidgets(widgetMemoryReference);
                    processingEvent = false;
                }
            });
        }
    }

    @Override
    public void evtText(
            final String text,
            final int displayBufferPosition, final int backKey,
            final PwBrowserContract.OnChangeTextCallback onChangeTextCallback) {
        // Unlike processTextChange, this uses the caller's callback instead of the presenter.
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtText(text, displayBufferPosition, backKey, onChangeTextCallback);
            }
        });
    }

    @Override
    public void evtIconGrid(final int displayBufferPos) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtIconGrid(displayBufferPos);
            }
        });
    }

    @Override
    public void evtListGrid(final int displayBufferPos) {
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.evtListGrid(displayBufferPos);
            }
        });
    }

    @Override
    public void setCardEventCallback(PWExternalInterfaces.CardEvent.Callback cardEventCallback) {
        // Each call stores the callback and installs a new Hal.Event callback, replacing any
        // earlier one on androidEvent.
        pwjarCardEventCallback = cardEventCallback;
        setCallbackForPwjar();
    }

    @Override
    public void setAppVersionCode(int appVersionCode) {
        // The version code goes to both the native side and the assets manager.
        java2cBrowserActions.setAppVersionCode(appVersionCode);
        pwAssetsManager.setAppVersionCode(appVersionCode);
    }

    @Override
    public void startIccEventListener() {
        // These start and stop calls reach the event device directly, with no started check.
        this.androidEvent.startSmartListener();
    }

    @Override
    public void startMagEventListener() {
        this.androidEvent.startMagneticListener();
    }

    @Override
    public void stopIccEventListener() {
        this.androidEvent.stopSmartListener();
    }

    @Override
    public void stopMagEventListener() {
        this.androidEvent.stopMagneticListener();
    }

    /**
     * Part of pwjar module feature.
     */
    private PWExternalInterfaces.CardEvent.Callback pwjarCardEventCallback = null;


    /**
     * Part of pwjar module feature. Routes smart and magnetic card events to the pwjar callback.
     */
    private void setCallbackForPwjar() {
        // Only the smart event value marked below is forwarded; other smart event codes, touch
        // events and key events are ignored.
        androidEvent.setCallBack(new Hal.Event.CallBack() {
            @Override
            public void onSmartEvent(long event) {
                if (event == 8192L) { // smart card inserted
                    pwjarOnSmartEvtCalback("smart");
                }
            }

            @Override
            public void onMagneticEvent(String track1, int trackErr1,
                                        String track2, int trackErr2,
                                        String track3, int trackErr3) {
                // Magnetic reads carry all three tracks and their error codes to the helper.
                pwjarOnMagEvtCallback(track1, trackErr1, track2, trackErr2, track3, trackErr3);
            }

            @Override public void onTouchEvent(float x, float y) { }
            @Override public void onKeyEvent(int keyCode) { }
        });
    }

    /**
     * Part of pwjar module feature.
     */
    private void pwjarOnMagEvtCallback(String track1, int trackErr1,
                                         String track2, int trackErr2,
                                         String track3, int trackErr3) {
        if (pwjarCardEventCallback != null) {
            // The three track errors are combined by Util.getTrackErr into one variable. The
            // tracks are then stored and the shared path is reused with type "magnetic".
            setVar("trackerr", Util.getTrackErr(trackErr1, trackErr2, trackErr3));
            setVar("track1", track1);
            setVar("track2", track2);
            setVar("track3", track3);
            pwjarOnSmartEvtCalback("magnetic");
        } else {
            Timber.d("pwjarCardEventCallback == null");
        }
    }

    /**
     * Part of pwjar module feature.
     */
    private void pwjarOnSmartEvtCalback(String cardType) {
        // Sets PPCardType and userevent to the card type and clears userkey and userkeynum, then
        // notifies the callback. For a swipe: the track vars are set, then PPCardType="magnetic"
        // and userevent="magnetic", then onCardEvent fires. These setVar calls run on the event
        // callback's thread.
        if (pwjarCardEventCallback != null) {
            setVar("PPCardType", cardType);
            setVar("userevent", cardType);
            setVar("userkey", "");
            setVar("userkeynum", "");
            pwjarCardEventCallback.onCardEvent();
        } else {
            Timber.d("pwjarCardEventCallback == null");
        }
    }

    @Override
    public void setExitScreenHandler(PwBrowserContract.Java2C.BrowserActions.ExitScreenHandler exitScreenHandler) {
        // Both handlers are handed straight to the browser actions coordinator.
        java2cBrowserActions.setExitScreenHandler(exitScreenHandler);
    }

    @Override
    public void setPoswebKeyDialogHandler(PwBrowserContract.Java2C.BrowserActions.PoswebKeyDialogHandler poswebKeyDialogHandler) {
        java2cBrowserActions.setPoswebKeyDialogHandler(poswebKeyDialogHandler);
    }


    public int smartCardDetectCard() {
        // Returns the smart card coordinator's result as is.
        return smartCardCoordinator.detectCard(0);
    }



    public int printImage(Bitmap bitmapImage, Hal.Printer.Alignment align) {
        // Returns the printer's result code unchanged.
        return androidPrinter.printImage(bitmapImage, align);
    }

    @Override
    public void evtDialog(final byte action, String input) {
        // Dispatches directly on the caller's thread, as the button click handlers do.
        java2cUiEvents.evtDialog(action, input);
    }


    /**
     * The view is required through the constructor. Every other dependency defaults to null and
     * mockConfigurations to false. withCoordinatorHolder must be called before build, because the
     * constructor dereferences the holder.
     */
    public static final class Builder {
        private final PwBrowserContract.View view;
        PwBrowserContract.PWLogManager pwLogManager;
        PWExecutor pwExecutor;
        PwBrowserContract.PWAssetsManager pwAssetsManager;
        CoordinatorHolder coordinatorHolder;
        boolean mockConfigurations = false;

        public Builder(PwBrowserContract.View view) {
            this.view = view;
        }

        public Builder withPWAssetsManager(PwBrowserContract.PWAssetsManager val) {
            pwAssetsManager = val;
            return this;
        }

        public Builder withPWExecutor(PWExecutor val) {
            pwExecutor = val;
            return this;
        }

        public Builder withCoordinatorHolder (CoordinatorHolder val) {
            coordinatorHolder = val;
            return this;
        }

        public Builder withPWLogManager (PwBrowserContract.PWLogManager val) {
            pwLogManager = val;
            return this;
        }

        public Builder withMockedConfigurations () {
            mockConfigurations = true;
            return this;
        }

        public Presenter build() {
            return new Presenter(this);
        }
    }

    /**
     * Copies the builder fields, then injects coordinators and applies configurations, in that
     * order. Listeners are not registered here; setListeners must be called separately.
     */
    public Presenter(Builder builder) {
        this.view = builder.view;
        this.pwExecutor = builder.pwExecutor;
        this.pwAssetsManager = builder.pwAssetsManager;
        this.coordinatorHolder = builder.coordinatorHolder;
        this.pwLogManager = builder.pwLogManager;
        this.mockConfigurations = builder.mockConfigurations;

        injectCoordinatorManager();
        setBuildConfigurations();
    }

    /**
     * Adds an item to the navigation drawer.
     *
     * @param navDrawerItem Item to set in NavigationView
     */
    @Override
    public void addNavigationDrawserItem(NavDrawerItem navDrawerItem) {
        view.navigationDrawerAddItem(navDrawerItem);
    }


    /**
     * Called when GPS and network location are disabled; shows the location settings dialog.
     */
    @Override
    public void onGpsAndNetworkDisabled() {
        view.showLocationSettingsDialog();
    }

    /**
     * Called when no location is found; dismisses the location settings dialog.
     */
    @Override
    public void onLocationNotFound() {
        view.dismissLocationSettingsDialog();
    }

    @Override
    public void startDebugControlService() {
        // The debug service is started through its coordinator; the other view requests in this
        // group go straight to the view.
        this.debugFLoatingControlActions.startDebugControlService();
    }

    @Override
    public void sendRestartIntent(long delay) {
        view.sendRestartIntent(delay);
    }

    @Override
    public void alertRestart() {
        view.alertRestart();
    }

    @Override
    public void showDebugFLoatingBtnNotification() {
        view.showDebugFLoatingBtnNotification();
    }

    @Override
    public void requestDrawOverlaysPermission() {
        view.requestDrawOverlaysPermission();
    }

    @Override
    public void setBTDevice(String deviceAdress) {
        // Bluetooth device selection and pairing queries go to the pinpad coordinator
        // synchronously.
        pinPadCoordinator.setBTDevice(deviceAdress);
    }

    @Override
    public ArrayList<String> getPairedDevices() {
        return pinPadCoordinator.getPairedDevices();
    }

    @Override
    public void goToURL(final String url) {
        // The URL is captured and navigated to by native code on the executor thread.
        pwExecutor.execute(new Runnable() {
            @Override
            public void run() {
                java2cUiEvents.goToURL(url);
            }
        });
    }

    @Override
    public void setPWLIBFUNC(String pwlibfunc) {
        // The PWLIB values below are plain synchronous delegates to the screen runtime, which owns
        // them.
        this.screenRuntime.setPWLIBFUNC(pwlibfunc);
    }

    @Override
    public void setPWLIBFUNCPARAMS(String pwlibfuncparams) {
        this.screenRuntime.setPWLIBFUNCPARAMS(pwlibfuncparams);
    }

    @Override
    public String getPWLIBFUNC() {
        return this.screenRuntime.getPWLIBFUNC();
    }

    @Override
    public String getPWLIBFUNCPARAMS() {
        return this.screenRuntime.getPWLIBFUNCPARAMS();
    }

    @Override
    public String getPWLIBRESP() {
        return this.screenRuntime.getPWLIBRESP();
    }

    @Override
    public Observable getLibResult() {
        // The same Observable is used by addObserverToLibResult and removeObserverFromLibResult.
        return this.screenRuntime.getLibResult();
    }

    @Override
    public Observable getLibResultInfo() {
        return this.screenRuntime.getLibResultInfo();
    }

    @Override
    public void setPWLIBRESP_CV_LOJA(String pwlibresp_cv_loja) {
        this.screenRuntime.setPWLIBRESP_CV_LOJA(pwlibresp_cv_loja);
    }

    @Override
    public String getPWLIBRESP_CV_LOJA() {
        return this.screenRuntime.getPWLIBRESP_CV_LOJA();
    }

    @Override
    public void setPWLIBRESP_CV_CLIENTE(String pwlibresp_cv_cliente) {
        this.screenRuntime.setPWLIBRESP_CV_CLIENTE(pwlibresp_cv_cliente);
    }

    @Override
    public String getPWLIBRESP_CV_CLIENTE() {
        return this.screenRuntime.getPWLIBRESP_CV_CLIENTE();
    }

    @Override
    public void setPWLIBRESP_INFO(String pwlibresp_info) {
        this.screenRuntime.setPWLIBRESP_INFO(pwlibresp_info);
    }

    @Override
    public String getPWLIBRESP_INFO() {
        return this.screenRuntime.getPWLIBRESP_INFO();
    }

    @Override
    public void displayTextAt(int row, int col, String txt) {
        view.displayTextAt(row, col, txt);
    }

    @Override
    public void showToast(String msg) {
        view.showToast(msg);
    }

    @Override
    public void evtOnKeyDown(int keyCode, int keyWbs) {
        // Dispatches directly to native code; not queued on the executor.
        java2cUiEvents.evtOnKeyDown(keyCode, keyWbs);
    }

    /**
     * Returns the executor given to the presenter by its builder.
     */
    public PWExecutor getPwExecutor() {
        // Gives other components access to the same executor the presenter queues native work on.
        return pwExecutor;
    }

    @Override
    public boolean hasOpenSmartOrMagDevice() {
        return java2cBrowserActions.hasOpenSmartOrMagDevice();
    }

    @Override
    public void onStartBluetoothAlert(int type, int title, int message) {
        // The type is compared with the ordinal of ICC_DIALOG_CREATE. A match shows the progress
        // with the message; any other type hides the progress and shows an alert with the title
        // and message.
        if(type == CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_CREATE.ordinal()){
            this.view.showBluetoothConnectionProgress(message);
        }else {
            this.view.hideBluetoothConnectionProgress();
            this.view.showBluetoothConnectionAlert(title, message);
        }
    }

    @Override
    public void onStopBluetoothAlert() {
        this.view.hideBluetoothConnectionProgress();
    }

    @Override
    public void onNFCEvent() {
        // Shows the processing message first, then queues the NFC dispatch with a fixed event
        // value.
        this.view.showMessage(R.string.nfc_processing);
        dispatchNfcEvent(4L);
    }

    @Override
    public void onUpdatedIntialization(int progress) {
        // Progress comes from the screen initializer registered in setListeners.
        this.view.updateInitProgress(progress);
    }

    @Override
    public void requestChangeTextLine(final String text, final int displayBufferPosition) {
        this.view.requestChangeTextLine(text, displayBufferPosition);
    }

    @Override
    public void changeTextFromEditText(final TextContent textContent, final int rowToGetFocus) {
        view.changeTextFromEditText(textContent, rowToGetFocus);
    }

    @Override
    public void onPermissionNotGranted(String permissionName) {
        // Forwards the permission name to the view; the answer returns through grantedPermission.
        this.view.requestPermission(permissionName);
    }

    @Override
    public void onFingerPrintAuthRequest() {
        this.view.requestFingerPrintAuth();
    }

    @Override
    public void invokeCallerApp(String pwiresp, String callerAppPackage) {
        // The caller app response and package are forwarded unchanged to the view.
        this.view.invokeCallerApp(pwiresp, callerAppPackage);
    }

    @Override
    public void callLegacyBrowserSupports(String pwiresp) {
        this.view.callLegacyBrowserSupports(pwiresp);
    }

    @Override
    public void setResult(String pwiresp) {
        this.view.setResult(pwiresp);
    }

    @Override
    public void callWebBrowser(String url) {
        this.view.callWebBrowser(url);
    }

    @Override
    public void removeFromTaskAndExit() {
        this.view.removeFromTaskAndExit();
    }

    @Override
    public void onMailSuccess() {
        // Each mail outcome maps to its own string resource shown by the view.
        this.view.showMessage(R.string.email_sent_successfully);
    }

    @Override
    public void onMailError() {
        this.view.showMessage(R.string.email_sending_error);
    }

    @Override
    public void onMailCrash() {
        this.view.showMessage(R.string.email_sending_crash);
    }
}
