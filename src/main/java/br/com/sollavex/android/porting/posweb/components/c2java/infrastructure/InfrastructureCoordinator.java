/*
 * Answers native-side queries about the device and about an RSA key by delegating to
 * SystemInfoUtil and SecurityResolver, and relays events between native code and UI listeners. The
 * constructor hands the instance to the native bridge, so native calls can arrive as soon as it
 * returns. Requests that need the user, such as fingerprint prompts and missing permissions, go
 * out through listeners. Answers go back to native through infraNative. Both listeners must be set
 * before native code calls getFingerPrintAuth or gets a denial from isPermissionGranted.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.infrastructure;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil;
import com.sylefen.pwhal.common.util.Util;

/**
 * The infrastructureCoordinator Coordinator implementation
 */
public class InfrastructureCoordinator implements PwBrowserContract.C2java.Infra {

    /**
     * Used both to register this object and to push results such as fingerprint answers and
     * permission grants back to native.
     */
    private PwBrowserContract.Native.Infra infraNative;
    private PermissionListener permissionListener;
    private FingerPrintAuthListener fingerPrintAuthListener;
    private SystemInfoUtil systemInfoUtil;
    private SecurityResolver securityResolver;
    private Context context;
    /**
     * Read only by isNewPrmVersion, which passes it to SystemInfoUtil.
     */
    private SharedPreferences sharedPreferences;


    public InfrastructureCoordinator(SecurityResolver securityResolver
            , PwBrowserContract.Native.Infra infraNative
            , Context context
            , SharedPreferences sharedPreferences
            , SystemInfoUtil systemInfoUtil) {

        this.securityResolver = securityResolver;
        this.infraNative = infraNative;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.systemInfoUtil = systemInfoUtil;
        init();
    }

    private void init() {
        infraNative.setJavaObj(getClass().getSimpleName(), this);
    }

    @Override
    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void setFingerPrintAuthListener(FingerPrintAuthListener fingerPrintAuthListener) {
        this.fingerPrintAuthListener = fingerPrintAuthListener;
    }

    @Override
    public int getConnectionStat() {
        return systemInfoUtil.getConnectionStat();
    }

    @Override
    public int getNetworkInterfaceIp() {
        return systemInfoUtil.getNetworkInterfaceIp();
    }

    @Override
    public String getSimId() {
        return systemInfoUtil.getSimId();
    }

    @Override
    public String getCarrierName() {
        return systemInfoUtil.getCarrierName();
    }

    @Override
    public String getAndroidVersion() {
        return systemInfoUtil.getAndroidVersion();
    }

    @Override
    public String getpwsdpi() {
        return systemInfoUtil.getpwsdpi();
    }

    @Override
    public String getRSAPublicKeyMod() {
        // All six RSA getters read one key pair that SecurityResolver creates lazily, so the
        // modulus, exponents and primes belong to the same key.
        return securityResolver.getRSAPublicKeyMod();
    }

    @Override
    public String getRSAPublicKeyExp() {
        return securityResolver.getRSAPublicKeyExp();
    }

    @Override
    public String getRSAPrivateKeyMod() {
        return securityResolver.getRSAPrivateKeyMod();
    }

    @Override
    public String getRSAPrivateKeyExp() {
        return securityResolver.getRSAPrivateKeyExp();
    }

    @Override
    public String getRSAPrivateKeyFirstPrime() {
        return securityResolver.getRSAPrivateKeyFirstPrime();
    }

    @Override
    public String getRSAPrivateKeySecondPrime() {
        return securityResolver.getRSAPrivateKeySecondPrime();
    }

    @Override
    public String isFingerprintAuthAvailable() {
        return systemInfoUtil.isFingerprintAuthAvailable();
    }

    @Override
    public void getFingerPrintAuth() {
        // Nothing is returned here; the outcome reaches native later through userFPAuthorization,
        // which calls sendAuthResponse.
        fingerPrintAuthListener.onFingerPrintAuthRequest();
    }

    @Override
    public String getVersionInfo(String value) {
        return systemInfoUtil.getVersionInfo(value);
    }

    @Override
    public void setLightLevel(int value) {

    }

    @Override
    public int getLightLevel() {
        return systemInfoUtil.getLightLevel();
    }

    @Override
    public int isNewPrmVersion() {
        return systemInfoUtil.isNewPrmVersion(sharedPreferences);
    }

    @Override
    public String getCurrentLang() {
        return systemInfoUtil.getCurrentLang();
    }

    @Override
    public void userFPAuthorization(boolean userAuthorized) {
        // Native code takes a byte: true becomes 1 and false becomes 0.
        infraNative.sendAuthResponse((userAuthorized ? (byte) 1 : (byte) 0));
    }

    @Override
    public void permissionIsGranted() {
        // Only the event is forwarded; no permission name goes with it.
        infraNative.grantedPermission();
    }

    @Override
    public byte isPermissionGranted(String permission) {
        // Returns 1 when granted. On a denial it returns 0 and also notifies the listener with the
        // same permission string, so native sees 0 while the UI gets onPermissionNotGranted for
        // that name.
        byte ret = 1;

        if (!systemInfoUtil.isPermissionGranted(permission)) {
            permissionListener.onPermissionNotGranted(permission);
            ret = 0;
        }
        return ret;
    }

    @Override
    public short isDocked() {
        return systemInfoUtil.isDocked();
    }

    @Override
    public int getBatteryCharge() {
        return systemInfoUtil.getBatteryCharge();
    }

    @Override
    public void installApk(String uri) {
        // Installation is handed to Util together with this coordinator's context.
        Util.installApk(uri, context);
    }

    @Override
    public int getHeadSetConnected() {
        return systemInfoUtil.getHeadSetConnected();
    }
}
