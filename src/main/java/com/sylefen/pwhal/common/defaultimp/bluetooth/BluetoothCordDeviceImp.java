package com.sylefen.pwhal.common.defaultimp.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.sylefen.pwhal.common.R;
import com.sylefen.pwhal.common.coordinator.CoordinatorContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * The serial (RFCOMM, SPP) link to a Bluetooth PIN pad. open connects to the address set through
 * setBluetoothAdress and returns a handle that the other calls take. It registers itself with the
 * native side when constructed.
 */
@SuppressLint("MissingPermission")
public class BluetoothCordDeviceImp implements CoordinatorContract.Bluetooth {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter bluetoothAdapter;
    private final CoordinatorContract.NativeBluetooth bluetoothNative;
    private final Map<Long, BluetoothSocket> sockets = new HashMap<>();
    private CoordinatorContract.BluetoothListener bluetoothListener;
    private String bluetoothAdress = "";
    private long lastHandle = 0;

    public BluetoothCordDeviceImp(BluetoothAdapter bluetoothAdapter, CoordinatorContract.NativeBluetooth bluetoothNative) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.bluetoothNative = bluetoothNative;
        this.bluetoothNative.setJavaObj(this);
    }

    @Override
    public void setBluetoothListener(CoordinatorContract.BluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
    }

    @Override
    public void setBluetoothAdress(String bluetoothAdress) {
        this.bluetoothAdress = bluetoothAdress == null ? "" : bluetoothAdress;
    }

    @Override
    public int isEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled() ? 1 : 0;
    }

    /**
     * Connects to pData, or to the stored address when pData is empty. Returns a handle above 0,
     * or -1 when there is no adapter, no address or the connection fails.
     */
    @Override
    public long open(byte type, String pData) {
        String address = pData != null && !pData.isEmpty() ? pData : bluetoothAdress;
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            alert(CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_ERR, R.string.pwl_connection_error, R.string.pwl_btman_not_available);
            return -1;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            alert(CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_NO_PP_FOUND, R.string.pwl_connection_error, R.string.pwl_pp_not_found);
            return -1;
        }
        alert(CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_CREATE, R.string.pwl_connection_title, R.string.pwl_waiting_magtek);
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            bluetoothAdapter.cancelDiscovery();
            socket.connect();
        } catch (IOException | RuntimeException e) {
            Timber.e(e);
            closeQuietly(socket);
            alert(CoordinatorContract.Constants.BluetoothConnection.ICC_DIALOG_ERR, R.string.pwl_connection_error, R.string.pwl_pp_not_found);
            return -1;
        }
        if (bluetoothListener != null) {
            bluetoothListener.onStopBluetoothAlert();
        }
        synchronized (sockets) {
            sockets.put(++lastHandle, socket);
            return lastHandle;
        }
    }

    @Override
    public int close(long pwHandle) {
        BluetoothSocket socket;
        synchronized (sockets) {
            socket = sockets.remove(pwHandle);
        }
        if (socket == null) {
            return -1;
        }
        closeQuietly(socket);
        return 0;
    }

    @Override
    public int hasData(long pwHandle) {
        try {
            InputStream in = input(pwHandle);
            return in == null ? -1 : in.available();
        } catch (IOException e) {
            Timber.e(e);
            return -1;
        }
    }

    /**
     * The next byte (0..255), or -1 when none is waiting or the handle is not open.
     */
    @Override
    public short getChar(long pwHandle) {
        try {
            InputStream in = input(pwHandle);
            if (in == null || in.available() <= 0) {
                return -1;
            }
            return (short) in.read();
        } catch (IOException e) {
            Timber.e(e);
            return -1;
        }
    }

    @Override
    public int putChar(long pwHandle, byte pwchar) {
        return write(pwHandle, new byte[]{pwchar}, 1) == 1 ? 0 : -1;
    }

    /**
     * Returns the number of bytes written, or -1.
     */
    @Override
    public int write(long pwHandle, byte[] pPin, int pwNbyte) {
        BluetoothSocket socket = socket(pwHandle);
        if (socket == null) {
            return -1;
        }
        try {
            socket.getOutputStream().write(pPin, 0, pwNbyte);
            socket.getOutputStream().flush();
            return pwNbyte;
        } catch (IOException e) {
            Timber.e(e);
            return -1;
        }
    }

    @Override
    public int writeEx(long pwHandle, byte[] pPin, int pwNbyte, short pwTimeo) {
        return write(pwHandle, pPin, pwNbyte);
    }

    @Override
    public short clearCommBuffer(long pwHandle) {
        try {
            InputStream in = input(pwHandle);
            if (in == null) {
                return -1;
            }
            in.skip(in.available());
            return 0;
        } catch (IOException e) {
            Timber.e(e);
            return -1;
        }
    }

    /**
     * Reads what is waiting, up to pwNbyte bytes, without blocking. Returns the count or -1.
     */
    @Override
    public int read(long pwHandle, byte[] binData, int pwNbyte) {
        return readEx(pwHandle, binData, pwNbyte, 0);
    }

    /**
     * Waits up to pwTimeout ms for data, then reads what is waiting, up to pwNbyte bytes. Returns
     * the count (0 on timeout) or -1.
     */
    @Override
    public int readEx(long pwHandle, byte[] binData, int pwNbyte, long pwTimeout) {
        try {
            InputStream in = input(pwHandle);
            if (in == null) {
                return -1;
            }
            long end = System.currentTimeMillis() + pwTimeout;
            while (in.available() <= 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            int available = in.available();
            return available <= 0 ? 0 : in.read(binData, 0, Math.min(available, pwNbyte));
        } catch (IOException e) {
            Timber.e(e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    private BluetoothSocket socket(long pwHandle) {
        synchronized (sockets) {
            return sockets.get(pwHandle);
        }
    }

    private InputStream input(long pwHandle) throws IOException {
        BluetoothSocket socket = socket(pwHandle);
        return socket == null ? null : socket.getInputStream();
    }

    private void alert(CoordinatorContract.Constants.BluetoothConnection type, int title, int message) {
        if (bluetoothListener != null) {
            bluetoothListener.onStartBluetoothAlert(type.ordinal(), title, message);
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Timber.e(e);
        }
    }
}
