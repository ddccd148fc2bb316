/*
 * Declares, as nested interfaces with no state, the contracts that link the browser screen, its
 * presenter and the native library. View is what the presenter drives on screen, and it also takes
 * several callbacks the lower layers raise. Presenter gathers the Java2C browser actions and UI
 * events together with the C2java listeners, so one object stands between both directions. Java2C
 * holds calls from Java into the libraries, C2java holds callbacks from the libraries into Java,
 * and Native lists the method shapes on the native side. Several method shapes repeat across
 * groups, such as showSurfaces, showWidgetsAndSurfaces and getPairedDevices, so one class can meet
 * more than one contract with a single method.
 */
package br.com.sollavex.android.porting.posweb;

import android.content.Context;
import android.net.Uri;

import br.com.sollavex.android.porting.posweb.mail.MailData;
import br.com.sollavex.novastecnologias.android.ui.generic.dialog.IPWDialogActions;
import br.com.sollavex.novastecnologias.android.ui.generic.navdrawer.NavDrawerItem;
import br.com.sollavex.novastecnologias.android.ui.generic.surface.Surface;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.SpriteDummy;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.TextContent;
import br.com.sollavex.novastecnologias.ui.generic.IWidget;

import com.sylefen.mail.MailConfig;
import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwhal.common.printer.SmartPhonePrinterCompat;
import com.sylefen.pwhal.common.util.PWBitmapHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves only as a namespace: it declares no methods of its own, and every contract is a nested
 * interface.
 */
public interface PwBrowserContract {

    /**
     * Besides its own UI methods, View inherits seven callback interfaces, so a view object can be
     * passed wherever a shutdown, restart, alert, debug-control, device-connect, display-text or
     * thread-lock listener is expected.
     */
    interface View extends PwBrowserContract.OnShutDownResquest,
            PwBrowserContract.OnRestartRequest,
            PwBrowserContract.OnAlertRestart,
            PwBrowserContract.C2java.ScreenRunTime.DFCCoordinatorListener,
            PwBrowserContract.OnDeviceRequestConnectListener,
            PwBrowserContract.C2java.ScreenRunTime.DisplayInfo,
            PwBrowserContract.C2java.ScreenRunTime.PWThreadState {

        Context getContext();

        void showInitProgress(boolean show);

        void updateInitProgress(int el);

        /**
         * Has the same signature as OnChangeTextCallback.changeTextFromEditText, but View does not
         * extend that interface, so a View is not accepted where that callback type is required.
         */
        void changeTextFromEditText(TextContent textObj, int flag);

        void requestChangeTextLine(final String text, final int index);

        void lockKeyboard(boolean lock);

        void setBackgroundBitmap(PWBitmapHolder bitmap);

        void updateBackground();

        void removeBackground();

        void showSurfaces(List<Surface> surfaces);

        /**
         * Same shape as OnFrameShowRequest.showWidgetsAndSurfaces; Presenter extends
         * OnFrameShowRequest and View does not.
         */
        void showWidgetsAndSurfaces(List<IWidget> widgets, boolean clear, int timeDelay, int flags, int threadKey, List<SpriteDummy> sprites);

        void showDialog(PWDialogData dialogData);

        /**
         * This overload takes a separate IPWDialogActions for the dialog's actions; Presenter
         * itself extends IPWDialogActions, so it can pass itself here.
         */
        void showDialog(PWDialogData dialogData, IPWDialogActions iPWDialogActions);

        void onHideDialog();

        void updateCaretPosition(int posX);

        void updateCaretVisibility(byte capType);

        void showLocationSettingsDialog();

        void dismissLocationSettingsDialog();

        void onChangeFocus(int focus);

        void showBluetoothConnectionProgress(int resIdText);

        void hideBluetoothConnectionProgress();

        void showBluetoothConnectionAlert(int resIdTitleText, int resIdText);

        void showMessage(int message);

        void requestPermission(String permissionName);

        void requestFingerPrintAuth();

        void showExitConfirmationDialog();

        void navigationDrawerAddItem(NavDrawerItem item);

        int openMailSenderApp(String subject, String body, String attach, Uri uri);
    }

    /**
     * Extends twenty interfaces, so one presenter object handles Java-to-native browser actions
     * and UI events, receives native callbacks (screen runtime, init progress, permission,
     * fingerprint, debug control), listens for Bluetooth and NFC, and also implements
     * SmartPhonePrinterCompat, PWExternalInterfaces.CardEvent and PWLogManager.
     */
    interface Presenter extends IPWDialogActions,
            C2java.ScreenInitializer.InitListener,
            PwBrowserContract.Java2C.BrowserActions,
            PwBrowserContract.Java2C.UiEvents,
            BluetoothDeviceAction,
            CoordinatorContract.BluetoothListener,
            CoordinatorContract.NFCListener,
            C2java.Infra.PermissionListener,
            C2java.Infra.FingerPrintAuthListener,
            C2java.ScreenRunTime.ScreenRTListener,
            PwBrowserContract.OnShutDownResquest,
            PwBrowserContract.OnRestartRequest,
            PwBrowserContract.OnAlertRestart,
            C2java.ScreenRunTime.DFCCoordinatorListener,
            PwBrowserContract.OnChangeTextCallback,
            PwBrowserContract.OnFrameShowRequest,
            SmartPhonePrinterCompat,
            C2java.ScreenRunTime.PWThreadState,
            PWExternalInterfaces.CardEvent,
            PwBrowserContract.PWLogManager{

        void executeOnPWThread(Runnable task);

        void onResume();

        void onPause();

        void processTextChange(String text, int flag, int change);

        void processKey(int code, int action);

        void setListeners();

        void startDebugControlService();

        void grantedPermission();

        /**
         * These observers match the java.util.Observable values that C2java.ScreenRunTime.Actions
         * exposes through getLibResult and getLibResultInfo; an Observable keeps a reference to
         * each added observer until it is deleted, so every add should be matched by a remove.
         */
        void addObserverToLibResult(Observer observer);

        void removeObserverFromLibResult(Observer observer);

        void addObserverToLibResultInfo(Observer observer);

        void processLibFUnc(int funcId, int funcRet);

        void removeObserverFromLibResultInfo(Observer observer);

        void isUserAuthorizedByFingerPrint(boolean isAuthorized);

        void registerNetworkListeners();

        void unregisterNetworkListeners();

        @Override
        ArrayList<String> getPairedDevices();

        @Override
        void setBTDevice(String macAddress);
    }

    /**
     * Java2C.PinPadCoordinator declares the same two methods but does not extend this interface,
     * so a coordinator is not a BluetoothDeviceAction by type.
     */
    interface BluetoothDeviceAction {

        ArrayList<String> getPairedDevices();

        void setBTDevice(String macAddress);
    }

    /**
     * Both View and Presenter extend this, so either can be given to
     * Java2C.BrowserActions.ShutDownListener.setShutDownResquestListener.
     */
    interface OnShutDownResquest {

        void invokeCallerApp(String errorCode, String errorMessage);

        void callWebBrowser(String url);

        void callLegacyBrowserSupports(String favoritos);

        void setResult(String methodName);

        void removeFromTaskAndExit();
    }

    /**
     * Both View and Presenter extend this, so either fits
     * Java2C.BrowserActions.RestartListener.setRestartRequestListener.
     */
    interface OnRestartRequest {

        void sendRestartIntent(long timeToRestart);
    }

    /**
     * Both View and Presenter extend this, so either fits
     * Java2C.BrowserActions.AlertBlockingListener.setAlertBlockingListener.
     */
    interface OnAlertRestart {

        void alertRestart();
    }

    interface OnDeviceRequestConnectListener {

        void onDeviceRequestConnect(String name, String address);
    }

    /**
     * Passed as the last argument of Java2C.UiEvents.evtText, so each text event carries the
     * object that receives the resulting change; Presenter implements it.
     */
    interface OnChangeTextCallback {

        void changeTextFromEditText(TextContent textContent, int change);
    }

    /**
     * Passed per call to C2java.ScreenConstructor.requestShowSurface and requestFrameShow, instead
     * of being registered through a setter method.
     */
    interface OnFrameShowRequest {

        void showSurfaces(List<Surface> surface);

        void showWidgetsAndSurfaces(List<IWidget> widgets, boolean clear, int timeDelay, int flags, int threadKey, List<SpriteDummy> sprites);
    }

    /**
     * cacheMailConfig and mailPreviousLog report their outcome as booleans; mailLogIfCached takes
     * no MailConfig argument, so whatever configuration it uses must already be held by the
     * implementation, and clearMailConfigs is the way to drop it.
     */
    interface PWLogManager {
        void zipLogFile();

        boolean cacheMailConfig(MailConfig config);

        void clearMailConfigs();

        boolean mailPreviousLog(MailConfig config);

        void mailLogIfCached();
    }

    /**
     * Its listener is a C2java.ScreenInitializer rather than an InitListener, so asset-transfer
     * progress can be reported through updateInitProgress and startNewProgressPart on that
     * initializer.
     */
    interface PWAssetsManager {

        void transferAssetsIfNeeded();

        void setListener(C2java.ScreenInitializer listener);

        void setAppVersionCode(int appVersionCode);

        String getSdcardAbsolutePath();
    }

    /**
     * setDirectActions supplies the C2java.ScreenRunTime.Actions used by the timer; Native.PWTimer
     * is the native-side shape that declares processTimerEvent.
     */
    interface PWTimer {
        void setDirectActions(PwBrowserContract.C2java.ScreenRunTime.Actions directActions);

        int setTimer(int timerWid, int millis);

        void clearTimer(int wid);
    }
    /**
     * The communication from Java to Libraries (that must be Native, by fw hypothesis).
     * This Callback must exist inside Java call to native libs so the native send
     * to Java only when some EVENT needs that.
     */
    interface Java2C {

        interface BrowserActions {

            void startNativeProcessing(int w, int h, int fullWidth, int fullHeight, boolean firstTime, boolean allowPrimary, boolean debug);
            /**
             * Returns a boolean while Native.BrowserAction.nativeIsIdlePage returns an int, so
             * code bridging the two must map the int to a boolean.
             */
            boolean isIdlePage();

            boolean checkIfStringInputIsValid(int wid);

            void externalCall(String s);

            void dispatchNfcEvent(long nfcRequestId);

            /**
             * getEnv, setEnv, getVar and setVar each have a native counterpart in
             * Native.BrowserAction (nativeGetEnv, nativeSetEnv, nativeGetVar, nativeSetVar) with
             * the same parameter types.
             */
            String getEnv(String key);

            void setEnv(String key, String value);

            String getVar(String key);

            void setVar(String key, String value);

            int getLineOfEvtInputOnIconGridOrText(int code, byte action);

            void deleteEmailAttachement(String attach);

            void kill();

            void shutdownPOSWEB();

            void restartPosweb();

            void performRestart();

            void restartForTesting();

            boolean hasOpenSmartOrMagDevice();

            void setAppVersionCode(int app_version_code);

            void setPWRIPARAMS(String pwripar);

            void setPoswebKeyDialogHandler(final PoswebKeyDialogHandler poswebKeyDialogHandler);

            /**
             * The handler maps a request string to a response string, so the key dialog gets its
             * answer from the return value; ExitScreenHandler returns nothing.
             */
            interface PoswebKeyDialogHandler {
                String handlePoswebKeyDialog(String paramRequest);
            }

            interface ExitScreenHandler {
                void handleExitScreen(String paramRequest);
            }

            void setExitScreenHandler(ExitScreenHandler exitScreenHandler);

            /**
             * BrowserActions does not extend RestartListener, ShutDownListener or
             * AlertBlockingListener, so an implementation gains these setters only by implementing
             * each one separately.
             */
            interface RestartListener {
                void setRestartRequestListener(OnRestartRequest restartRequestListener);
            }

            interface ShutDownListener {
                void setShutDownResquestListener(OnShutDownResquest shutDownResquestListener);
            }

            interface AlertBlockingListener {
                void setAlertBlockingListener(OnAlertRestart alertBlockingListener);
            }
        }

        /**
         * setDialogListener and setBluetoothListener register the callbacks this coordinator
         * reports through; cancelOperation returns a boolean while the other card and PIN
         * operations return an int.
         */
        interface PinPadCoordinator {

            void setDialogListener(C2java.ScreenRunTime.DialogCreationCallback dialogListener);

            void setBluetoothListener(CoordinatorContract.BluetoothListener bluetoothListener);

            ArrayList<String> getPairedDevices();

            void setBTDevice(String deviceAddress);

            int confirmCard(String posOperation);

            int encryptBuffer(byte[] posVarNameBuffer, byte[] encryptOptionsBuffer, int posVarNameLen);

            int getPin(byte[] output, byte[] info, int posVarName);

            int loadIPK(String ipk);

            int offlinePin(String posOperation, final String cardData, byte[] posVarNameBuffer, int valueInt);

            int reConnect();

            int selectCard(String posOperation, int timeToEjectCard, String cardData);

            boolean cancelOperation(int timeToEjectCard);

            void setLibSharedCoordinatorInstance();
        }

        /**
         * Inherits setJavaObj(Object) from Native.NativeObjMapper, so it is given one Java object
         * without a name, unlike JavaObjMapper, which takes a name with each object.
         */
        interface NativePinPadCoordinator extends Native.NativeObjMapper {

            void releaseConnection();
        }

        /**
         * Adds no methods, but a class with the same methods is accepted where UIEventsCoord is
         * expected only if it declares this type.
         */
        interface UIEventsCoord extends UiEvents {
        }

        /**
         * Through AndroidGo it also carries goToURL, which Native.UiEvents inherits as well, so
         * URL navigation has the same signature on both sides.
         */
        interface UiEvents extends AndroidGo {

            void evtText(final String text, final int code, final int action, OnChangeTextCallback onChangeTextCallback);

            void evtAnchorLabelChangeCurrentRow(int wid);

            void evtAnchorLabelProcess(int wid);

            void evtIconGrid(int wid);

            void evtMultipleOptionList(int wid);

            void evtOptionList(int wid);

            void evtCompound_Change(int i);

            void evtCompound_Process(int wid);

            void evtSimulatePwUp(int wid);


            void evtSimulatePwDown(int height);

            void evtListGrid(int id);

            /**
             * Takes a long id, as do Native.UiEvents.runSurfaceWidgetButtonAction and
             * ScreenConstructor.createSurfaceWidget, while most other events here take an int.
             */
            void evtButtonWidgets(long lId);

            void evtCustomScrollView(int id);

            void evtTouchUP();

            /**
             * Its byte-plus-String shape matches Native.UiEvents.processDialogEvent(byte type,
             * String dialogResponse).
             */
            void evtDialog(byte buttonId, String s);

            void evtOnKeyDown(int value, int id);

            void evtkey(int eventType, int keyId);
        }
    }

    /**
     * Shared parent of Java2C.UiEvents and Native.UiEvents.
     */
    interface AndroidGo {
        void goToURL(String url);
    }

    /**
     * The communication from Native (that must be Libraries, by fw hypothesis) to Java.
     * This Callback must exist inside Native (Libs) so the Java implements
     * as Callback (or listeners) to Native when some EVENT needs that.
     */
    interface C2java {

        /**
         * criaWidgetDescription, descriptionSetProp, descriptionSetObjProp and destroyWdtDescribe
         * all take an int wid, and that shared wid is what ties calls about one widget description
         * together.
         */
        interface ScreenConstructor {
            void descriptionSetObjProp(int wid, final String vName);

            void descriptionSetProp(int wid, final String propName, final String propValue);

            void destroyWdtDescribe(int wid);

            void criaWidgetDescription(int wid, final String fullWidgetName, final String idObj);

            void wdtTypeAdd(int gWidgetType);

            void criaWdtTypesVector();

            int checkNull(int buttonPeek);

            void createSurfaceWidget(long wid, int[] rgb, int w, int h, int widgetPositionX, int widgetPositionY, String path, int widgetType);

            void requestShowSurface(OnFrameShowRequest onFrameShowRequest);

            void clearSurfaces();

            void createRGBandBitmap(int[] x, int x_max, int y, int i, int i1, int id);

            void insertSprite(int posSprX, int posSprY, int idx, final boolean freeDrawable, String spriteName, int[] spriteImg, int sw, int sh, int maxSprites);

            void createSurface(int[] rgb, int w, int h, int i, int i1, String spritesFileName, int scrw, int scrh);

            void requestFrameShow(int ft, int i, OnFrameShowRequest onFrameShowRequestListener);
        }

        /**
         * Progress goes from the initializer to the InitListener set through setListener as one
         * int; Presenter implements InitListener, and View offers updateInitProgress(int) to show
         * it.
         */
        interface ScreenInitializer {

            void setListener(InitListener listener);

            void updateInitProgress(int current, int max);

            void startNewProgressPart(float start, float end);

            interface InitListener {
                void onUpdatedIntialization(int procent);
            }
        }

        interface ScreenRunTime {

            /**
             * Besides screen commands, it carries the PWLIB string getter and setter pairs;
             * PWLIBRESP has only a getter, so this contract gives no way to set it.
             */
            interface Actions extends DisplayInfo {

                Observable getLibResult();

                Observable getLibResultInfo();

                void changeFocus(int focus);

                void showSurfaces();

                void updateCaretPosition(int x);

                void updateCaretVisibility(byte m);

                void frameShow(int x, int y);

                void hideDialog();

                /**
                 * Takes an int while View.lockKeyboard takes a boolean, so code passing one to the
                 * other has to turn the int into a boolean.
                 */
                void setKeyboardLock(int lock);

                void onGpsAndNetworkDisabled();

                void removeWaterMarkFromBackground();

                void dispatchLocationSettingChoose(boolean choice);

                void requestChangeTextLine(String text, int index);

                String getPWLIBFUNC();

                void setPWLIBFUNC(String PWLIBFUNC);

                String getPWLIBRESP();

                String getPWLIBFUNCPARAMS();

                void setPWLIBFUNCPARAMS(String PWLIBFUNCPARAMS);

                void setPWLIBRESP_INFO(String PWLIBRESP_INFO);

                String getPWLIBRESP_INFO();

                String getPWLIBRESP_CV_LOJA();

                void setPWLIBRESP_CV_LOJA(String PWLIBRESP_CV_LOJA);

                String getPWLIBRESP_CV_CLIENTE();

                void setPWLIBRESP_CV_CLIENTE(String PWLIBRESP_CV_CLIENTE);
            }

            interface DisplayInfo {

                void displayTextAt(int x, int y, String s);

                void showToast(String message);

            }

            /**
             * Extended by both View and Presenter; lockBrowserThread and unlockBrowserThread are
             * meant to be used as a pair.
             */
            interface PWThreadState {

                void lockBrowserThread();

                void unlockBrowserThread();
            }

            interface CreateDrawerItem {
                void createDrawerItem(long wid, int[] iconImgAddr, int size, int position, String btText, int size1);
            }

            /**
             * The native side passes the watermark as raw int pixels with w and h;
             * CardBackgroundCallback receives it as a PWBitmapHolder, the same type
             * View.setBackgroundBitmap takes.
             */
            interface CardBackground {
                void setWaterMarkAsBackground(int[] img, int w, int h);
            }

            interface CardBackgroundCallback {
                void setWaterMarkAsBackground(PWBitmapHolder waterMarkBitmap);
            }

            interface MailSendingCallback {
                int sendEmail(MailData mailData);
            }

            interface BackgroundMailCallback {

                void onMailSuccess();

                void onMailError();

                void onMailCrash();
            }

            interface LocationActions {
                String getPWLOCATION();
            }

            interface LocationCallback {
                void onLocationNotFound();
            }

            interface MailActions {

                int sendEmail(String to, String subject, String body, int attachType);

                int sendBackgroundEmail(String from, String to, String receivers, String cc, String replayTo, String subject, boolean b);

                void setPrinterContent(String[] lines, String[] colors);

                void setPrinterFigures(int[][] printerFigures);

            }

            interface ShowDialogActions {

                void showDialogWithFigures(int dialogType, String[] dialogContent, String[] dialogFigures, byte[][] maxLengths);

                void showDialog(int dialogType, String[] dialogContent, String[] dialogFigures);
            }

            interface CreateDrawerCallaback {
                void addNavigationDrawserItem(NavDrawerItem navigationDrawserItem);
            }

            interface DialogCreationCallback {

                void hideCreatedDialog();

                void processDialogBuilder(PWDialogData dialogBuilder);

                void processDialogBuilder(PWDialogData dialogData, IPWDialogActions iPWDialogActions);
            }

            /**
             * The coordinator takes both the debug-control actions and the callbacks, while
             * DFCCoordinatorListener, which View and Presenter extend, takes only the callbacks.
             */
            interface DFCCoordinator extends DebugFLoatingControlActions, DebugFLoatingControlCallbacks {
            }

            interface DFCCoordinatorListener extends DebugFLoatingControlCallbacks {
            }

            /**
             * Combines six interfaces, and setListener attaches the ScreenRTListener; because that
             * listener also extends Actions, both sides share the same Actions method set.
             */
            interface ScreenRTCoord extends Actions, MailActions, ShowDialogActions, CreateDrawerItem, LocationActions, CardBackground {

                void setListener(ScreenRTListener listener);
            }

            /**
             * Has seven parents, and since Actions extends DisplayInfo, any implementation must
             * also provide displayTextAt and showToast.
             */
            interface ScreenRTListener extends BackgroundMailCallback,
                    Actions,
                    DialogCreationCallback,
                    MailSendingCallback,
                    CreateDrawerCallaback,
                    LocationCallback,
                    CardBackgroundCallback {
            }

            interface DebugFLoatingControlActions {
                void startDebugControlService();

                void showDebugLayout();

                void hideDebugLayout();
            }

            interface DebugFLoatingControlCallbacks {
                void showDebugFLoatingBtnNotification();

                void requestDrawOverlaysPermission();
            }
        }

        /**
         * isPermissionGranted returns a byte, and Native.Infra.sendAuthResponse takes a byte,
         * while userFPAuthorization and Presenter.isUserAuthorizedByFingerPrint use a boolean, so
         * code linking them must map a boolean to a byte.
         */
        interface Infra {

            String getSimId();

            byte isPermissionGranted(String touchscreen_calibrated);

            void permissionIsGranted();

            String getRSAPrivateKeyExp();

            String getRSAPrivateKeyFirstPrime();

            String getRSAPrivateKeyMod();

            String getRSAPrivateKeySecondPrime();

            String getRSAPublicKeyExp();

            String getRSAPublicKeyMod();

            String getpwsdpi();

            int isNewPrmVersion();

            short isDocked();

            int getBatteryCharge();

            String getCurrentLang();

            int getHeadSetConnected();

            String isFingerprintAuthAvailable();

            void getFingerPrintAuth();

            void userFPAuthorization(boolean isAuthorized);

            String getAndroidVersion();

            void setFingerPrintAuthListener(FingerPrintAuthListener fingerPrintAuthListener);

            void setPermissionListener(PermissionListener permissionListener);

            int getLightLevel();

            void setLightLevel(int i);

            int getConnectionStat();

            int getNetworkInterfaceIp();

            void installApk(String file);

            String getCarrierName();

            String getVersionInfo(String key);

            /**
             * Presenter implements this; View.requestPermission takes the same kind of String
             * permission name.
             */
            interface PermissionListener {
                void onPermissionNotGranted(String permissionArg);
            }

            interface FingerPrintAuthListener {
                void onFingerPrintAuthRequest();
            }
        }
    }

    /**
     * NativeObjMapper takes one Object while JavaObjMapper takes a name with each object, so
     * BrowserAction, DFCActions and Infra can be handed several named objects.
     */
    interface Native {

        interface NativeObjMapper {
            void setJavaObj(Object obj);
        }

        interface JavaObjMapper {
            void setJavaObj(String objName, Object obj);
        }

        interface BrowserAction extends JavaObjMapper {

            int getLineOfEvtInputOnIconGridOrText(int code, byte action);

            boolean hasOpenSmartOrMagDevice();

            int nativeIsIdlePage();

            void nativeStartExternalCall();

            void nativeSetVar(String key, String nameVar);

            boolean checkIfStringInputIsValid(int wid);

            void nativeSetEnv(String key, String nameEnv);

            String nativeGetEnv(String key);

            String nativeGetVar(final String nameVar);

            void restarForTesting();

            /**
             * processEvent(long, int, byte) appears with this signature in BrowserAction, UiEvents
             * and PWTimer, so one class implementing several of them provides a single method for
             * all.
             */
            void processEvent( long eventTime, int value, byte doubleClick);

            void pwMain(String absolutePath, String nativeCpu, int width, int height, int socketType, int i, boolean appRestarted, boolean deviceHasPrinter, boolean debugActived);

        }

        interface UiEvents extends AndroidGo {

            void codeReaderEvent(String bcData, String codeType, int codeLineCut);

            void nativeChangeCurrentRow(int evt_row);

            void processEvent( long eventTime, int value, byte doubleClick);

            void runSurfaceWidgetButtonAction(long wid);

            void processTouchEvent( int tx, int ty);

            String[] validateString(String validationInput, int maxLength, int minLength);

            void processDialogEvent(byte type, String dialogResponse);

            void onScrollEvent();

            void onKeyDown(int eventTime, int value);
        }

        interface DFCActions extends JavaObjMapper {
            void debugStartStop(byte start);
        }

        interface Infra extends JavaObjMapper {

            void grantedPermission();

            void sendAuthResponse(byte isUserAuthorized);
        }

        interface PWTimer extends NativeObjMapper {

            void processEvent(long eventTime, int timerId, byte timerEventData);

            void processTimerEvent(int timerId);

            HashMap<String, String> getDynClocks();
        }
    }
}
