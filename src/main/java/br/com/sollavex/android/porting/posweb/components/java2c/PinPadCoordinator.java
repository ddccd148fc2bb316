package br.com.sollavex.android.porting.posweb.components.java2c;

import br.com.sollavex.android.porting.posweb.Constants;
import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.bluetooth.BluetoothDeviceDiscover;
import br.com.sollavex.android.porting.posweb.pp.PinpadUtil;

import com.sylefen.pwhal.common.coordinator.CoordinatorContract;
import com.sylefen.pwhal.common.defaultimp.bluetooth.BluetoothCordDeviceImp;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * The engine's PIN-pad side in Java: the card selection, confirmation and offline PIN dialogs
 * (PinpadUtil), the paired Bluetooth PIN pads and the chosen one (BluetoothDeviceDiscover), and
 * the Bluetooth link to it (BluetoothCordDeviceImp). The PIN, key and encryption commands run on
 * the PIN pad itself over that link, so here they answer "no function".
 */
public class PinPadCoordinator implements PwBrowserContract.Java2C.PinPadCoordinator {

    /** Same code pwhal's pin pad results use for a function the device does not offer. */
    private static final int NO_FUNCTION = 18;
    private static final int CANCEL_KEY = 27;

    private final PwBrowserContract.Java2C.NativePinPadCoordinator nativePinPadCoordinator;
    private final BluetoothCordDeviceImp bluetoothCordDeviceImp;
    private final BluetoothDeviceDiscover bluetoothDeviceDiscover;
    private final PinpadUtil pinpadUtil;

    private PwBrowserContract.C2java.ScreenRunTime.DialogCreationCallback dialogListener;
    private CoordinatorContract.BluetoothListener bluetoothListener;
    // True while the Bluetooth link shows its connection progress, so cancel can drop the attempt.
    private volatile boolean connecting;

    public PinPadCoordinator(PwBrowserContract.Java2C.NativePinPadCoordinator nativePinPadCoordinator,
                             BluetoothCordDeviceImp bluetoothCordDeviceImp,
                             BluetoothDeviceDiscover bluetoothDeviceDiscover,
                             PinpadUtil pinpadUtil) {
        this.nativePinPadCoordinator = nativePinPadCoordinator;
        this.bluetoothCordDeviceImp = bluetoothCordDeviceImp;
        this.bluetoothDeviceDiscover = bluetoothDeviceDiscover;
        this.pinpadUtil = pinpadUtil;
        setLibSharedCoordinatorInstance();
    }

    @Override
    public void setLibSharedCoordinatorInstance() {
        nativePinPadCoordinator.setJavaObj(this);
    }

    @Override
    public void setDialogListener(PwBrowserContract.C2java.ScreenRunTime.DialogCreationCallback dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void setBluetoothListener(CoordinatorContract.BluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
        bluetoothCordDeviceImp.setBluetoothListener(new CoordinatorContract.BluetoothListener() {
            @Override
            public void onStartBluetoothAlert(int type, int title, int message) {
                connecting = type == CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_CREATE.ordinal();
                PinPadCoordinator.this.bluetoothListener.onStartBluetoothAlert(type, title, message);
            }

            @Override
            public void onStopBluetoothAlert() {
                connecting = false;
                PinPadCoordinator.this.bluetoothListener.onStopBluetoothAlert();
            }
        });
    }

    @Override
    public ArrayList<String> getPairedDevices() {
        return bluetoothDeviceDiscover.getPairedDevices();
    }

    /**
     * Keeps the choice ("name address" or the address alone) and points the Bluetooth link at its
     * address; the engine drops its current connection so the next command reaches the new device.
     */
    @Override
    public void setBTDevice(String deviceAddress) {
        bluetoothDeviceDiscover.setBTDevice(deviceAddress);
        bluetoothCordDeviceImp.setBluetoothAdress(getAddress(deviceAddress));
        nativePinPadCoordinator.releaseConnection();
    }

    @Override
    public int reConnect() {
        String device = bluetoothDeviceDiscover.getBTDevice();
        if (device.isEmpty()) {
            return -1;
        }
        bluetoothCordDeviceImp.setBluetoothAdress(getAddress(device));
        return 0;
    }

    @Override
    public boolean cancelOperation(int key) {
        if (key == CANCEL_KEY && connecting) {
            connecting = false;
            nativePinPadCoordinator.releaseConnection();
            if (bluetoothListener != null) {
                bluetoothListener.onStopBluetoothAlert();
            }
            return true;
        }
        return false;
    }

    @Override
    public int selectCard(String nameList, int numNames, String prompt) {
        return pinpadUtil.selectCard(nameList, numNames, prompt);
    }

    @Override
    public int confirmCard(String prompt) {
        return pinpadUtil.confirmCard(prompt);
    }

    @Override
    public int offlinePin(String prompt, String minMax, byte[] outputPinBuff, int pinBuffLen) {
        return pinpadUtil.offlinePin(prompt, minMax, outputPinBuff, pinBuffLen);
    }

    @Override
    public int getPin(byte[] output, byte[] info, int len) {
        Timber.d("getPin: no function on the Bluetooth PIN pad coordinator");
        return NO_FUNCTION;
    }

    @Override
    public int encryptBuffer(byte[] input, byte[] options, int len) {
        Timber.d("encryptBuffer: no function on the Bluetooth PIN pad coordinator");
        return NO_FUNCTION;
    }

    @Override
    public int loadIPK(String ipk) {
        Timber.d("loadIPK: no function on the Bluetooth PIN pad coordinator");
        return NO_FUNCTION;
    }

    /** The stored entry is "name address"; the address is its last 17 characters. */
    private static String getAddress(String device) {
        if (device.length() > Constants.BLUETOOTH_ADDRESS_LENGTH) {
            return device.substring(device.length() - Constants.BLUETOOTH_ADDRESS_LENGTH);
        }
        return device;
    }
}
