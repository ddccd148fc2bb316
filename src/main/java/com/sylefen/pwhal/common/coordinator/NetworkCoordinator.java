/*
 * Fronts a Hal.Network device, forwarding each network query or setting to it and passing the
 * method name and result to logIn and logOut around most calls. On construction it gives the
 * native network bridge a reference to itself, then hands that bridge to the device through
 * setNativeNetwork. Results come back from the device unchanged.
 */
package com.sylefen.pwhal.common.coordinator;

import java.util.Locale;

public class NetworkCoordinator extends BaseCoordinator implements CoordinatorContract.Network {

    private final Hal.Network networkDevice;
    private final CoordinatorContract.NativeNetwork nativeNetwork;

    public NetworkCoordinator(final Hal.Network networkDevice, final CoordinatorContract.NativeNetwork nativeNetwork, String platName) {
        // The bridge receives this coordinator through setJavaObj before setNativeNetwork forwards
        // the same bridge to networkDevice.
        TAG = NetworkCoordinator.class.getSimpleName();

        this.networkDevice = networkDevice;
        this.nativeNetwork = nativeNetwork;
        this.platName = platName;
        this.nativeNetwork.setJavaObj(this);
        this.setNativeNetwork(this.nativeNetwork);
    }

    @Override
    public String getMtsMode() {
        logIn("getMtsMode");
        String ret = this.networkDevice.getMtsMode();
        logOut("getMtsMode", ret);
        return ret;
    }

    @Override
    public long getActiveNetwork() {
        logIn("getActiveNetwork");
        long ret = this.networkDevice.getActiveNetwork();
        logOut("getActiveNetwork", ret);
        return ret;
    }

    @Override
    public int updateMobileNetwork(String apn, String tel1, int authType, String user, String pass) {
        // The password is replaced by the literal "****" in the text passed to logIn, while the
        // real pass still goes to the device; Locale.getDefault() controls how authType is
        // formatted.
        logIn(String.format(Locale.getDefault(), "updateMobileNetwork apn=\"%s\", tel1=\"%s\", authType=\"%d\", user=\"%s\", pass=\"%s\"", apn, tel1, authType, user, "****"));
        int ret = this.networkDevice.updateMobileNetwork(apn, tel1, authType, user, pass);
        logOut("updateMobileNetwork", ret);
        return ret;
    }

    @Override
    public int updateWifiNetwork(int shared, String wifiSsid, String wifiPass) {
        // Forwarded with no logIn or logOut call, so neither the SSID nor the Wi-Fi password
        // reaches those calls.
        return this.networkDevice.updateWifiNetwork(shared, wifiSsid, wifiPass);
    }

    @Override
    public void setNativeNetwork(CoordinatorContract.NativeNetwork nativeNetworkImp) {
        logIn("setNativeNetwork");
        // Void method: logIn receives the name, and there is no logOut call.
        this.networkDevice.setNativeNetwork(nativeNetworkImp);
    }

    @Override
    public int setNetworkPreference(int pwcNtwk, int networkPreference) {
        logIn(String.format(Locale.getDefault(), "setNativeNetwork networkType=%d, timeout=%d", pwcNtwk, networkPreference));
        int rc = this.networkDevice.setNetworkPreference(pwcNtwk, networkPreference);
        logOut("setNetworkPreference", rc);
        return rc;
    }

    @Override
    public int getPowerMode(int networkType) {
        // This overload of logIn takes the name and the network type as separate arguments rather
        // than one formatted string.
        logIn("getPowerMode", networkType);
        int rc = this.networkDevice.getPowerMode(networkType);
        logOut("getPowerMode", rc);
        return rc;
    }

    @Override
    public int setPowerMode(int pwcNtwk, int powerMode) {
        logIn(String.format(Locale.getDefault(), "setPowerMode networkType=%d, mode=%d", pwcNtwk, powerMode));
        int rc = this.networkDevice.setPowerMode(pwcNtwk, powerMode);
        logOut("setPowerMode", rc);
        return rc;
    }

    @Override
    public int icmpPing(int networkType, String ipAddress, int chunkSize, int timeout) {
        logIn(String.format(Locale.getDefault(), "icmpPing networkType=%d, ipAddress=%s, dataLen=%d, timeout=%d", networkType, ipAddress, chunkSize, timeout));
        int rc = this.networkDevice.icmpPing(networkType, ipAddress, chunkSize, timeout);
        logOut("icmpPing", rc);
        return rc;
    }

    @Override
    public int setScan(int networkType, int testTime) {
        // Like updateWifiNetwork, this goes to the device with no logIn or logOut call.
        return this.networkDevice.setScan(networkType, testTime);
    }

    @Override
    public void registerListeners() {
        logIn("registerListeners");
        // Listener registration and unregistration are left entirely to the device; only the
        // method name is passed to logIn.
        this.networkDevice.registerListeners();
    }

    @Override
    public void unregisterListeners() {
        logIn("unregisterListeners");
        this.networkDevice.unregisterListeners();
    }
}
