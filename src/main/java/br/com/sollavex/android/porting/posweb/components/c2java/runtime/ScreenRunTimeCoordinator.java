/*
 * Bridges calls from native code to the Java UI. The constructor registers the object as the
 * location callback and then hands it to the JavaObjMapper under its simple class name. Almost
 * every method forwards straight to the ScreenRTListener, so setListener must be called before any
 * of them. String getters return "" instead of null through returnToNative. Two LibResult
 * observables carry the response and info results. Printer content and figures stored earlier are
 * bundled into background e-mails, which are sent on a new thread, with the outcome reported
 * through listener callbacks.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.runtime;

import android.graphics.Bitmap;
import android.location.Location;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.ScreenUtil;
import br.com.sollavex.android.porting.posweb.location.LocationResolver;
import br.com.sollavex.android.porting.posweb.mail.MailData;
import br.com.sollavex.android.porting.posweb.mail.PWMailManager;
import br.com.sollavex.android.porting.posweb.mail.PWMailSender;
import br.com.sollavex.novastecnologias.android.ui.generic.navdrawer.NavDrawerItem;

import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwhal.common.util.PWBitmapHolder;
import com.sylefen.pwhal.common.util.Util;

import java.lang.reflect.Array;
import java.util.Observable;

import timber.log.Timber;

/**
 * <H1>Run time screen coordinator</H1>
 * <p>
 * Binds Native calls with java objects and calls
 * {@link PwBrowserContract.C2java.ScreenRunTime.ScreenRTListener} callbacks
 */
public class ScreenRunTimeCoordinator implements PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord {

    /**
     * Null until setListener; each forwarding method dereferences it without a check.
     */
    private PwBrowserContract.C2java.ScreenRunTime.ScreenRTListener screenRTListener;

    private String PWLIBRESP_CV_CLIENTE;
    private String PWLIBRESP_CV_LOJA;

    /**
     * Exposed through getLibResult and getLibResultInfo; observers hear of new content only when
     * it is non-empty.
     */
    private LibResult libResult = new LibResult();
    private LibResult libResultInfo = new LibResult();
    private String pwLibFunc;
    private String pwLibFuncParams;
    private LocationResolver locationResolver;

    /**
     * Device width used as the target when scaling drawer icons in createDrawerItem.
     */
    int deviceScreenWidth;
    /**
     * Rows of title/message pairs. They are passed, together with printerFigures, into every
     * background e-mail, and both stay null until set.
     */
    private String[][] printerParams;
    private int[][] printerFigures;
    private PwBrowserContract.Native.JavaObjMapper javaObjMapper;

    public ScreenRunTimeCoordinator(LocationResolver locationResolver, int deviceScreenWidth, PwBrowserContract.Native.JavaObjMapper javaObjMapper) {
        this.locationResolver = locationResolver;
        this.locationResolver.setLocationCallback(this);
        this.deviceScreenWidth = deviceScreenWidth;
        this.javaObjMapper = javaObjMapper;
        // init runs last, so every field is already assigned when this object is handed to the
        // mapper.
        init();
    }

    /**
     * An unset value reaches native code as "". For example, getPWLIBFUNC before any setPWLIBFUNC
     * returns "".
     */
    private String returnToNative(String string) {
        return (string != null) ? string : "";
    }

    @Override
    public Observable getLibResult() {
        return libResult;
    }

    @Override
    public Observable getLibResultInfo() {
        return libResultInfo;
    }

    @Override
    public String getPWLIBRESP() {
        // Reading leaves the stored content in place; it is not cleared after the native side
        // fetches it.
        return returnToNative(libResult.getContent());
    }

    public void setPWLIBRESP(final String PWLIBRESP) {
        Timber.d("java call setPWLIBRESP with=" + PWLIBRESP);
        // Stores the response and notifies libResult observers unless the string is empty.
        libResult.setContent(PWLIBRESP);
    }

    @Override
    public void setPWLIBFUNC(String PWLIBFUNC) {
        this.pwLibFunc = PWLIBFUNC;
    }

    @Override
    public void setPWLIBFUNCPARAMS(String PWLIBFUNCPARAMS) {
        this.pwLibFuncParams = PWLIBFUNCPARAMS;
    }

    @Override
    public String getPWLIBFUNC() {
        return returnToNative(pwLibFunc);
    }

    @Override
    public String getPWLIBFUNCPARAMS() {
        return returnToNative(pwLibFuncParams);
    }

    @Override
    public void setPWLIBRESP_CV_LOJA(String input) {
        PWLIBRESP_CV_LOJA = input;
    }

    @Override
    public String getPWLIBRESP_CV_LOJA() {
        return returnToNative(PWLIBRESP_CV_LOJA);
    }

    @Override
    public void setPWLIBRESP_CV_CLIENTE(String input) {
        PWLIBRESP_CV_CLIENTE = input;
    }

    @Override
    public String getPWLIBRESP_CV_CLIENTE() {
        return returnToNative(PWLIBRESP_CV_CLIENTE);
    }

    @Override
    public void setPWLIBRESP_INFO(String input) {
        Timber.d("java call setPWLIBRESP_INFO with=" + input);
        libResultInfo.setContent(input);
    }

    @Override
    public String getPWLIBRESP_INFO() {
        return returnToNative(libResultInfo.getContent());
    }

    /**
     * Maps <strong>this</strong> as the java object in C structure to be used in native code
     */
    private void init() {
        // The key comes from getClass, so a subclass registers under its own simple name.
        javaObjMapper.setJavaObj(getClass().getSimpleName(), this);
    }

    @Override
    public void setListener(PwBrowserContract.C2java.ScreenRunTime.ScreenRTListener screenRTListener) {
        this.screenRTListener = screenRTListener;
    }

    @Override
    public void requestChangeTextLine(String content, int row) {
        screenRTListener.requestChangeTextLine(content, row);
    }

    @Override
    public void changeFocus(int focusPos) {
        screenRTListener.changeFocus(focusPos);
    }

    @Override
    public void hideDialog() {
        screenRTListener.hideDialog();
    }

    @Override
    public void showDialog(int dialogType, String[] aTitles, String[] aMessages) {
        // Packs the dialog type and the parallel title and message arrays into one PWDialogData
        // for the listener to display.
        PWDialogData dialogData = new PWDialogData.Builder()
                .withType(dialogType)
                .withParameters(Util.makeDialogParamsList(aTitles, aMessages))
                .build();

        screenRTListener.processDialogBuilder(dialogData);
    }

    @Override
    public void showDialogWithFigures(int DialogType, String[] aTitles, String[] aMessages, byte[][] myByteArray) {
        // Only logs an error; no dialog is shown and the figures are ignored.
        Timber.e("showDialogWithFigures must not be used anymore");
    }

    @Override
    public void frameShow(final int pwgravity, final int sPwsoftkeyoff) {
        screenRTListener.frameShow(pwgravity, sPwsoftkeyoff);

    }

    @Override
    public void showSurfaces() {
        screenRTListener.showSurfaces();
    }

    @Override
    public void setWaterMarkAsBackground(int[] argb, int bitmapWidth, int bitmapHeigth) {
        // Wraps the raw ARGB pixel array with its dimensions so the listener receives a single
        // bitmap holder.
        screenRTListener.setWaterMarkAsBackground(new PWBitmapHolder(argb, bitmapWidth, bitmapHeigth));

    }

    @Override
    public void removeWaterMarkFromBackground() {
        screenRTListener.removeWaterMarkFromBackground();
    }

    @Override
    public void setKeyboardLock(int locked) {
        screenRTListener.setKeyboardLock(locked);
    }

    @Override
    public void updateCaretPosition(int position) {
        screenRTListener.updateCaretPosition(position);
    }

    @Override
    public void updateCaretVisibility(byte visible) {
        screenRTListener.updateCaretVisibility(visible);
    }

    @Override
    public void dispatchLocationSettingChoose(boolean isChosen) {
        // Passes the user's answer to the location settings prompt on to the resolver.
        locationResolver.locationUserAction(isChosen);
    }


    @Override
    public String getPWLOCATION() {
        String locationStr;

        // Null when the resolver has no known fix.
        Location currentLocation = locationResolver.getLastLocation();

        if (currentLocation != null) {
            // Latitude -23.5 and longitude -46.6 give "-23.5;-46.6".
            locationStr = currentLocation.getLatitude() + ";" + currentLocation.getLongitude();
        } else {
            // Without a fix, the caller gets this placeholder and the listener is told the
            // location was not found.
            locationStr = "LOCATION N/A";
            screenRTListener.onLocationNotFound();
        }

        return locationStr;
    }

    @Override
    public int sendEmail(String receiptMail, String subject, String content, int showDialog) {
        // A showDialog value of 0 becomes true in MailData; any other value, such as 1, becomes
        // false.
        return screenRTListener.sendEmail(new MailData(receiptMail, subject, content, showDialog == 0));
    }

    @Override
    public void setPrinterContent(String[] aTitles, String[] aMessages) {
        // The row count comes from aTitles, so aMessages must be at least as long or the loop
        // throws ArrayIndexOutOfBoundsException. For example, 3 titles give a 3×2 array of [title,
        // message] rows.
        int arrayDim[] = {aTitles.length, 2};
        String[][] printerParams = (String[][]) Array.newInstance(String.class, arrayDim);

        for (int i = 0; i < aTitles.length; i++) {
            printerParams[i][0] = aTitles[i];
            printerParams[i][1] = aMessages[i];
        }
        this.printerParams = printerParams;
    }

    @Override
    public void setPrinterFigures(int[][] byteArray) {
        // Stored as given and read when the next background e-mail is built.
        this.printerFigures = byteArray;
    }

    @Override
    public int sendBackgroundEmail(String smtpHost, String smtpPort, String smtpUser, String smtpPass, String mailTo, String eMailSubject, boolean isUseSSL) {
        // Always returns 0 at once; the real send result arrives later through the listener
        // callbacks.
        int retCode = 0;
        // Each call builds its own sender, so a sender that is still sending is never changed.
        final PWMailSender mailSender = new PWMailSender(smtpHost, smtpPort, smtpUser, smtpPass, isUseSSL);
        String[] toArr = new String[]{mailTo};
        mailSender.setTo(toArr);
        mailSender.setFrom(smtpUser);
        mailSender.setSubject(eMailSubject);
        // The manager receives the arrays current at this call, so reassigning the fields
        // afterwards does not change this mail.
        mailSender.setPwMailManager(new PWMailManager(printerParams, printerFigures));

        // Sending runs off the calling thread, so the listener callbacks arrive on this new
        // thread.
        new Thread(new Runnable() {
            boolean sendMail = false;

            @Override
            public void run() {
                try {
                    sendMail = mailSender.send();
                } catch (Exception e) {
                    Timber.e(e);
                    // After a crash sendMail is still false, so onMailError is called as well.
                    screenRTListener.onMailCrash();
                }
                if (sendMail) {
                    screenRTListener.onMailSuccess();
                } else {
                    screenRTListener.onMailError();
                }
            }
        }).start();

        return retCode;
    }

    @Override
    public void createDrawerItem(long id, int[] icon, int iWidth, int iHeight, String sName, int mScreenWidth) {

        // The icon must hold at least iWidth × iHeight ARGB pixels.
        Bitmap temp = Bitmap.createBitmap(icon, iWidth, iHeight, Bitmap.Config.ARGB_8888);
        // Both dimensions are scaled with ScreenUtil.convertProportionalScreenValue, using the
        // device width and the native screen width mScreenWidth, with filtering on.
        Bitmap b = Bitmap.createScaledBitmap(temp,
                ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, mScreenWidth, iWidth),
                ScreenUtil.convertProportionalScreenValue(deviceScreenWidth, mScreenWidth, iHeight), true);
        screenRTListener.addNavigationDrawserItem(new NavDrawerItem(id, b, sName));

    }

    @Override
    public void onGpsAndNetworkDisabled() {
        screenRTListener.onGpsAndNetworkDisabled();
    }

    @Override
    public void displayTextAt(int l, int c, String text) {
        screenRTListener.displayTextAt(l, c, text);
    }

    @Override
    public void showToast(String text) {
        screenRTListener.showToast(text);
    }
}
