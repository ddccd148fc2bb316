/*
 * Reads device and Android state through a held Context: IP address and connection state, headset,
 * screen brightness, battery, display density, model, storage sizes, telephony identifiers and an
 * app-generated device ID. Platform services are queried on each call, except the battery
 * IntentFilter and the generated ID, which are kept in static fields shared by all instances.
 * Several lookups catch their exceptions, log them and fall back to values such as 0, an empty
 * string or Build.UNKNOWN. Serial lookup falls back from platform calls to system properties read
 * by reflection, and on API 27 and later it uses the generated ID instead.
 */
package com.sylefen.pwhal.common.defaultimp.sysinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.biometric.BiometricManager;

import com.sylefen.pwhal.common.util.Util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

public class SystemInfoUtil {
    private static final String TAG = Util.class.getSimpleName();
    /**
     * Created on first battery query and then reused by both isDocked and getBatteryCharge.
     */
    private static IntentFilter ifilterBattery = null;
    /**
     * Static cache of the generated ID, written only inside the synchronized generateDeviceId, so
     * one ID serves the whole process.
     */
    private static String uniqueID = null;
    private final Context context;

    public SystemInfoUtil(Context mContext) {
        this.context = mContext;
    }

    /**
     * @return the first non-loopback IPv4 address packed into an int
     * (first octet in the lowest byte), 0 if none is found.
     */
    public int getNetworkInterfaceIp() {
        // Stays 0 when no interface has a non-loopback IPv4 address or the interface list cannot
        // be read.
        int ret = 0;
        try {
            // Returns on the first match, so which address wins follows the interface enumeration
            // order.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        // Get String representation of the InetAddress
                        String[] ipOcts = inetAddress.getHostAddress().split("\\.");
                        // Only a four-part dotted address is packed; anything else is skipped and
                        // the search goes on.
                        if (ipOcts.length == 4) {
                            int oct1 = Integer.parseInt(ipOcts[0]);
                            int oct2 = Integer.parseInt(ipOcts[1]);
                            int oct3 = Integer.parseInt(ipOcts[2]);
                            int oct4 = Integer.parseInt(ipOcts[3]);
                            int ret1 = (oct4 * 16777216) + (oct3 * 65536) + (oct2 * 256) + (oct1);
                            return ret1;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Timber.e(ex);
        }
        return ret;
    }

    public int getHeadSetConnected() {
        int ret = 0;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 1 when a wired headset is reported on, else 0.
        ret = am.isWiredHeadsetOn() ? 1 : 0;
        return ret;
    }

    public String getCurrentLang() {
        return Locale.getDefault().getLanguage();
    }

    public int getLightLevel() {
        int level = 0;
        try {
            // The system value runs from 0 to 255; when the setting is missing level stays 0.
            level = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Timber.e(e);
        }
        // Scales 0–255 down to 0–100 with truncation: 255 gives 100, 128 gives 50.
        return (int) (level / 2.55);
    }

    public void setLightLevel(final int level) {
        // Runs on a new thread, so the call returns before the setting is written and failures are
        // only logged.
        new Thread() {
            public void run() {
                super.run();
                // On API 23 and later the write is skipped silently unless the app may write
                // system settings.
                if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) && (!Settings.System.canWrite(context))) {
                    return;
                }
                try {
                    int a = android.provider.Settings.System.getInt(
                            context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE);
                    // Any nonzero brightness mode is switched to manual first, so the fixed level
                    // written next takes effect.
                    if (a != 0)
                        android.provider.Settings.System.putInt(context.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // Maps 0–100 back to 0–255 with integer division: 50 gives 127.
                    android.provider.Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, (level * 255) / 100);
                } catch (Settings.SettingNotFoundException e) {
                    Timber.e(e);
                }
            }
        }.start();
    }

    /**
     * @param key Symbolic constant defining the information to retrieve.<br>
     *            "PWMBVER" -> PWMB version.<br>
     *            "PWMBSVER" -> PWMB sub-version.<br>
     * @return versionInfo PWMB version.
     */
    public String getVersionInfo(String key) {
        // Unknown keys, and the sub-version key, return an empty string.
        String ret = "";
        if (key.equals("PWMBVER")) {// PWMB version
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e(e);
            }
            // When the package lookup fails, the empty string is kept.
            if (pInfo != null) {
                ret = pInfo.versionName;
            }
        } else if (key.equals("PWMBSVER")) {// PWMB sub-version
            // no sub-version available, an empty string is returned
        }
        return ret;
    }

    public String isFingerprintAuthAvailable() {
        String ret = "0";
        BiometricManager biometricManager = BiometricManager.from(context);
        int canAuth = biometricManager.canAuthenticate();
        // Only a successful canAuthenticate result gives "1"; the flag is returned as a string.
        if (canAuth == BiometricManager.BIOMETRIC_SUCCESS) {
            ret = "1";
        }// Other cases -> not supported (0).
        return ret;
    }

    public boolean isPermissionGranted(String permissionName) {
        Util.PermissionResult permissionResult = Util.checkPermission(context, permissionName);
        return permissionResult.permissionGranted;
    }

    /**
     * @return 1 if the terminal is in docked status.
     * 0 otherwise.
     */
    public short isDocked() {
        if (ifilterBattery == null) {
            ifilterBattery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        }
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing to later ones.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilterBattery);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Charging or full gives 1; discharging, not charging or a missing status (-1) gives 0.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging ? (short) 1 : (short) 0;
    }

    /**
     * @return battery charge level, -1 if unknown.
     */
    public int getBatteryCharge() {
        if (ifilterBattery == null) {
            ifilterBattery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        }
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilterBattery);
        // The raw EXTRA_LEVEL value, not divided by the battery scale.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        return level;
    }

    public String getpwsdpi() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String getpwsdpi;

        // Only four densities are mapped; any other, higher ones included, is reported as "MDPI".
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                getpwsdpi = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                getpwsdpi = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                getpwsdpi = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                getpwsdpi = "XHDPI";
                break;
            default:
                getpwsdpi = "MDPI";
                break;
        }
        return getpwsdpi;
    }

    /**
     * Null or empty gives ""; only the first character is upper-cased, so "acme" becomes "Acme".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        return release;
    }

    /**
     * Phone's model name and manufacturer
     *
     * @return model name with vendor name prepended
     */
    public String getPhoneModelWithBrand() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String phoneModel;
        // Case-sensitive prefix check avoids repeating the brand: manufacturer "acme" with model
        // "X1 Pro" gives "Acme-X1-Pro", while model "acme X1" gives "Acme-X1".
        if (model.startsWith(manufacturer)) {
            phoneModel = capitalize(model);
        } else {
            phoneModel = capitalize(manufacturer) + " " + model;
        }
        return phoneModel.replace(" ", "-");
    }

    public String getOSVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }


    private boolean isSerialNullOrNotEmptyOrDefault(String serialNumber, String defaultValue) {
        // True when the serial is unusable: null, empty or equal to defaultValue.
        return serialNumber == null || serialNumber.isEmpty() || serialNumber.equals(defaultValue);
    }

    /**
     * Returns a random id of at most 30 characters, created once and kept in shared preferences.
     */
    public synchronized static String generateDeviceId(Context context) {
        // The first call in a process reads the stored ID; later calls return the cached value
        // without touching preferences.
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "PREF_UNIQUE_ID", Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString("PREF_UNIQUE_ID", null);
            if (uniqueID == null) {
                // A UUID without hyphens is 32 hex characters, so this cut always leaves exactly
                // 30.
                uniqueID = UUID.randomUUID().toString().replace("-", "");
                if (uniqueID.length() > 30) {
                    uniqueID = uniqueID.substring(0, 30);
                }

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueID);
                // commit writes synchronously, so the ID is stored before it is returned.
                editor.commit();
            }
        }

        return uniqueID;
    }

    public String getSerialNumber() {
        String serialNumber;
        try {
            // On API 27 and later the generated ID is used, and since it is never empty the
            // property fallbacks below are skipped.
            if (android.os.Build.VERSION.SDK_INT >= 27) {

                //Return a generated device id instead of serial number
                serialNumber = generateDeviceId(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serialNumber = Build.getSerial();
            } else {
                serialNumber = Build.SERIAL;
            }

            // If none of the methods above worked, try the hack.
            if (isSerialNullOrNotEmptyOrDefault(serialNumber, Build.UNKNOWN)) {
                // Reflection on the hidden SystemProperties class; any failure here lands in the
                // catch below.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNumber = (String) get.invoke(c, "sys.serialnumber");

                if (isSerialNullOrNotEmptyOrDefault(serialNumber, Build.UNKNOWN)) {
                    serialNumber = (String) get.invoke(c, "ril.serialnumber");
                }

                if (isSerialNullOrNotEmptyOrDefault(serialNumber, Build.UNKNOWN)) {
                    serialNumber = (String) get.invoke(c, "ro.serialno");
                }

                if (isSerialNullOrNotEmptyOrDefault(serialNumber, Build.UNKNOWN)) {
                    serialNumber = (String) get.invoke(c, "gsm.sn1");
                }

                if (isSerialNullOrNotEmptyOrDefault(serialNumber, Build.UNKNOWN)) {
                    serialNumber = (String) get.invoke(c, "sys.serialnumber");
                }

            }
        } catch (Exception e) {
            // Any exception sends the method to the Build.UNKNOWN return below.
            serialNumber = null;
            Timber.e(e);
        }

        if (serialNumber == null || serialNumber.isEmpty()) {
            return Build.UNKNOWN;
        }

        return serialNumber;
    }

    public String getPartNumber() {
        // The part number is the SIM serial, so on API 27 and later it is always an empty string.
        return getSimId();
    }

    // read SIM card number
    public String getSimId() {
        String resp = null;
        // On API 27 and later the SIM serial is not read and "" is returned.
        if (android.os.Build.VERSION.SDK_INT >= 27) {
            resp = "";
        } else {
            TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telemamanger != null) {
                try {
                    resp = telemamanger.getSimSerialNumber();
                } catch (Exception exception) {
                    Timber.e(exception);
                    resp = null;
                }
            }
        }
        // A missing service, null result or exception all give an empty string.
        return resp == null ? "" : resp;
    }

    // read carrier name
    public String getCarrierName() {
        String resp = null;
        TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telemamanger != null) {
            try {
                resp = telemamanger.getSimOperatorName();
            } catch (Exception exception) {
                Timber.e(exception);
            }
        }
        // An empty string when the service is missing, the name is null or the call throws.
        return resp != null ? resp : "";
    }

    public String getPhoneIMEI() {
        String uid = null;
        // On API 27 and later the device ID is not read, so the fifteen-zero placeholder below is
        // returned.
        if (Build.VERSION.SDK_INT >= 27) {
            uid = null;
        } else {
            TelephonyManager tManager
                    = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) {
                try {
                    uid = tManager.getDeviceId();
                } catch (Exception exception) {
                    Timber.e(exception);
                }
            }
        }

        return uid == null ? "000000000000000" : uid;
    }

    /**
     * The PID, taken from the serial number.
     */
    public String getPid() {
        return getSerialNumber();
    }

    /**
     * Measures the external storage root, and only when its state is MEDIA_MOUNTED.
     */
    public long getFlashSize() {
        long ret = 0L;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            ret = getMemorySizeFromFile(path);
        }
        return ret;
    }

    public long getInternalMemorySize() {
        File path = Environment.getDataDirectory();
        return getMemorySizeFromFile(path);
    }

    //new api requires Android Jelly Bean (API level 18+)
    private long getMemorySizeFromFile(File path) {
        // Total capacity, not free space: block count times block size; below API 18 both stay 0,
        // so the result is 0.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long totalBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }
        return totalBlocks * blockSize;
    }

    /**
     * Get network connection status.
     *
     * @return 1 if there is any kind of network connection.
     * 0 otherwise.
     */
    public int getConnectionStat() {
        int rc = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInformation = connectivityManager.getActiveNetworkInfo();
            // A network that is active but not connected still gives 0.
            if (networkInformation != null && networkInformation.isConnected()) {
                rc = 1;
            }
        }
        return rc;
    }

    /**
     * Reads the "isNewPrm" flag.
     *
     * @param sharedPreferences shared prefs
     * @return the stored value, 0 if absent.
     */
    public int isNewPrmVersion(SharedPreferences sharedPreferences) {
        int ret = sharedPreferences.getInt("isNewPrm", 0);
        return ret;
    }


}
