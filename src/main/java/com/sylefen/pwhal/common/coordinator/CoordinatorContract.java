/*
 * Declares the contracts that tie the coordinator layer to device implementations and to native
 * code. The Native interfaces describe JNI bridges: each coordinator passes itself to setJavaObj
 * so that native code holds a Java object. Interfaces that extend Hal types add device operations
 * on top of the Hal contracts, while Bluetooth, JavaIo and the listener interfaces stand alone.
 * Constants gathers shared return codes and the enums that describe network, power and Bluetooth
 * connection states.
 */
package com.sylefen.pwhal.common.coordinator;

import com.sylefen.pwhal.common.defaultimp.network.props.Properties;
import com.sylefen.pwhal.common.model.PinPadResult;

public interface CoordinatorContract {

    /**
     * Each log call pairs an int level with one line of text; NativeLogImp binds all four to
     * native methods.
     */
    interface NativeLog {
        void ppLog(final int level, final String desc);

        void anLog(final int level, final String line);

        void vnLog(final int level, final String line);

        void vwLog(final int level, final String line);
    }

    interface Native {
        /**
         * EventCoordinator and NetworkCoordinator call this from their constructors, passing
         * themselves as the argument.
         */
        void setJavaObj(final Object o);
    }

    interface NativeNetwork extends Native {
        void infoCallback(final Properties propInfo);

        /**
         * The element count is passed beside the array instead of being taken from prop.length.
         */
        void infoCallbackArray(final Properties[] prop, final int elems);

        void setCriticalSection(final int state);
    }

    /**
     * Extends both Native and Hal.Event.CallBack, so one object serves as the JNI bridge and also
     * as a callback that can be handed to setCallBack.
     */
    interface NativeEvent extends Native, Hal.Event.CallBack {}

    /**
     * These bridges add nothing beyond setJavaObj; they exist as distinct types for each device
     * area.
     */
    interface NativeScanner extends Native {}

    interface NativePPFunctions extends Native {}

    interface NativeSystemFunctions extends Native {}

    interface NativeSmartcard extends Native {}

    interface NativeContactless extends Native {}

    interface NativeBluetooth extends Native {}

    interface NativeSystemInfo extends Native {}

    interface NativePrinter extends Native {}

    interface Network extends Hal.Network {}

    interface SystemInfo extends Hal.SystemInfo {

        String getModelSmartphone();

        String getApplicationName();

        String getPTID();

        long getInternalMemorySize();

        int getConnectionStat();

        long getRamSize();

        long getHeapSize();

        long getStackSize();

        long getFlashSize();

        long hasBattery();

        long getGroup();

        String getOsNameVersion();
    }

    interface SystemFunctions extends Hal.SystemFunctions {
        void errorTone();

        void normalTone();

        void longTone();

        short turnLightOn();

        short turnLightOff();

        void restart();

        void shutdown();
    }

    /**
     * Adds presence, card-wait, cancel and timestamp operations to Hal.PinPadInterface;
     * NoActionPinPadDevice implements every method without doing anything.
     */
    interface PinPadInterface extends Hal.PinPadInterface {

        int checkPresence();

        int waitCardInsertion();

        boolean cancelGetCard();

        PinPadResult encryptBufferEnhanced(String gwinka);

        PinPadResult getTimeStamp();

        PinPadResult getTimeStampEx(String gwinka);
    }

    /**
     * Does not extend a Hal contract; every call after open takes a long pwHandle, the same type
     * that open returns.
     */
    interface Bluetooth {

        int isEnable();

        int hasData(long pwHandle);

        short getChar(long pwHandle);

        int putChar(long pwHandle, byte pwchar);

        int write(long pwHandle, byte[] pPin, int pwNbyte);

        short clearCommBuffer(long pwHandle);

        int writeEx(long pwHandle, byte[] pPin, int pwNbyte, short pwTimeo);

        int close(long pwHandle);

        int read(long pwHandle, byte[] binData, int pwNbyte);

        int readEx(long pwHandle, byte[] binData, int pwNbyte, long pwTimeout);

        long open(byte type, String pData);

        void setBluetoothListener(BluetoothListener bluetoothListener);

        void setBluetoothAdress(String bluetoothAdress);
    }

    interface Contactless extends Hal.Contactless {

        void setNfcListener(NFCListener listener);
    }

    interface NFCListener {

        void onNFCEvent();
    }

    interface INFC_Actions {

        interface APIVersionNfcMethods {
            boolean openNFC();

            void closeNFC();
        }
    }

    /**
     * pwcFileOpen returns an int of the same type that the length, read, seek, write and close
     * calls take as their handle, and pwcFileFindFirst returns the int type that FindNext and
     * FindClose take.
     */
    interface JavaIo {
        void setBaseDir(String baseDir);

        String getBaseDir();

        void setExternalStorageDir(String dir);

        String getExternalStorageDir();

        String PWC_REDIR_FILE(String fileName);

        int pwcRedirGetDrive(String filename, char mode);

        int pwcFileIsValidHandle(int handle);

        int pwcFileGetLastError();

        int pwcFileOpen(String filename, int mode);

        long pwcFileGetLength(int handle);

        int pwcFileClose(int handle);

        int pwcFileExists(String filename);

        long pwcFileRead(int handle, byte lpBuffer[], int nBytesToRead);

        long pwcFileSeek(int handle, int lDistanceToMove, int dwMoveMethod);

        long pwcFileWrite(final int fd, final byte[] buffer, final long bytes);

        int pwcFileRemove(String fileName);

        int pwcFileRename(String fileName, String newFileName);

        int pwcFileFindFirst(String lpFileName, byte lpFindFileData[]);

        int pwcFileFindNext(int hFile, byte lpFindFileData[]);

        void pwcFileFindClose(int hFindFile);

        long pwcFileTotalSpace(int drive_index);

        long pwcFileSpaceAvail(int drive_index);

        int pwcHasRam();
    }

    interface BluetoothListener {

        void onStartBluetoothAlert(int sequenceNumber, int frequency, int duration);

        void onStopBluetoothAlert();
    }

    enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    interface Constants {

        /**
         * Generic result codes 0 and -1; the 0 returned by each int method of NoActionPinPadDevice
         * equals PWHAL_ENOERR.
         */
        public static final int PWHAL_ENOERR = 0;
        public static final int PWHAL_ERR = -1;

        /**
         * Specific codes are built as base plus offset, so AIRPLANE_NOT_ALLOWED is 20001 and
         * AIRPLANE_NOT_SYSTEM_APP is 20002; a new code needs an unused offset to stay distinct.
         */
        public static final int AIRPLANE_BASE = 20000;

        public static final int AIRPLANE_NOT_ALLOWED = AIRPLANE_BASE + 1;

        public static final int AIRPLANE_NOT_SYSTEM_APP = AIRPLANE_BASE + 2;

        /**
         * A separate base keeps these codes apart from the airplane range, so
         * PDP_ACTIVATION_NOT_ALLOWED is 21001.
         */
        public static final int PDP_BASE = 21000;

        public static final int PDP_ACTIVATION_NOT_ALLOWED = PDP_BASE + 1;

        public static final String IS_NEW_PRM = "isNewPrm";


        /**
         * None of these enums assigns explicit codes, so anything keyed on ordinal() follows
         * declaration order: GSM_MDM is 0 and GSM_AIRPLANE is 7. Inserting or reordering constants
         * shifts those numbers.
         */
        enum NetCoordGsmInfoId {
            GSM_MDM, GSM_SIM, GSM_REG, GSM_CELL, GSM_SIGNAL, GSM_CONNECTION_STATE, GSM_IP, GSM_AIRPLANE
        }

        enum NetCoordWifiInfoId {
            WIFI_ENABLE, WIFI_MAC, WIFI_APINFO, WIFI_SIGNAL, WIFI_CONNECTION_STATE, WIFI_IP, WIFI_SCAN
        }

        enum NetCoordWifiState {
            WS_DISCONNECTED, WS_INTERFACE_DISABLED, WS_INACTIVE, WS_SCANNING, WS_AUTHENTICATING, WS_ASSOCIATING, WS_ASSOCIATED, WS_FOUR_WAY_HANDSHAKE, WS_GROUP_HANDSHAKE, WS_COMPLETED, WS_DORMANT, WS_UNINITIALIZED, WS_INVALID
        }

        enum NetCoordWifiSecurity {
            wsmNoSecurity, wsmWep64, wsmWep128, wsmWpaTkip, wsmWep152, wsmWep256, wsmWpa2Tkip, wsmWpa2Aes,
            wsmOpenWep64, wsmOpenWep128, wsmOpenWep152, wsmOpenWep256, wsmWpaAes
        }

        enum NetCoordSimState {
            SIM_UNKNOWN, SIM_FAILED, SIM_ABSENT, SIM_PIN, SIM_PUK, SIM_READY
        }

        enum NetCoordServiceState {
            REG_HOME, REG_DENIED, REG_UNKNOWN, REG_ROAM
        }

        enum NetCoordMtsModeId {
            MTS_UNKNOWN, MTS_2G, MTS_2G5, MTS_2G75, MTS_3G, MTS_3G5, MTS_3G75, MTS_4G
        }

        enum NetCoordDataState {
            GS_UNKNOWN, GS_DISCONNECTED, GS_CONNECTING, GS_CONNECTED, GS_SUSPENDED
        }

        enum NetCoordCsCmd {
            CS_INIT, CS_ENTER, CS_LEAVE

        }

        enum NetCoordPower {
            PM_AIRPLANEOFF,
            PM_AIRPLANEON
        }

        enum BluetoothConnection {

            /**
             * The trailing comma after the last constant is legal Java and adds no value.
             */
            ICC_DIALOG_CREATE,
            ICC_DIALOG_ERR,
            ICC_DIALOG_NO_PP_FOUND,
            ICC_DIALOG_ERROR_CONN_ACTIVE_PP,
        }
    }
}
