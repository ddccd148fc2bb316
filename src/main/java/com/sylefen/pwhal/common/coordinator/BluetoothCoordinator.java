/*
 * Pass-through Bluetooth implementation. Every interface method forwards its arguments to the
 * wrapped bluetoothDevice and returns that result unchanged, with no logging or checks. The
 * constructor also registers this object with its native counterpart through setJavaObj.
 */
package com.sylefen.pwhal.common.coordinator;

/**
 * It does not extend BaseCoordinator, so unlike ContactlessCoordinator it writes no log lines.
 */
public class BluetoothCoordinator implements CoordinatorContract.Bluetooth{

    private CoordinatorContract.Bluetooth bluetoothDevice;
    private CoordinatorContract.NativeBluetooth bluetoothNative;

    public BluetoothCoordinator(CoordinatorContract.NativeBluetooth bluetoothNative, CoordinatorContract.Bluetooth bluetoothDevice) {
        this.bluetoothNative = bluetoothNative;
        this.bluetoothDevice = bluetoothDevice;
        // Both fields are assigned before this object is handed to setJavaObj, so a call made back
        // through the native side already finds bluetoothDevice set. A null bluetoothNative throws
        // NullPointerException here.
        this.bluetoothNative.setJavaObj(this);
    }

    @Override
    public void setBluetoothListener(CoordinatorContract.BluetoothListener mBluetoothListener)
    {
        bluetoothDevice.setBluetoothListener(mBluetoothListener);
    }

    @Override
    public void setBluetoothAdress(String mBluetoothAdress)
    {
        bluetoothDevice.setBluetoothAdress(mBluetoothAdress);
    }

    @Override
    public int isEnable() {
        return bluetoothDevice.isEnable();
    }

    @Override
    public long open(byte keySpeed, String param) {
        return bluetoothDevice.open(keySpeed, param);
    }

    @Override
    public int close(long sd) {
        return bluetoothDevice.close(sd);
    }

    @Override
    public int readEx(long sd, byte[] pRecv, int wMaxSize, long lTimeout) {
        // readEx differs from read only by the extra lTimeout, which is forwarded as given.
        return bluetoothDevice.readEx(sd,pRecv,wMaxSize,lTimeout);
    }

    @Override
    public int read(long sd, byte[] pRecv, int wMaxSize) {
        return bluetoothDevice.read(sd,pRecv,wMaxSize);
    }

    @Override
    public int writeEx(long sd, byte[] pSend, int dataLen, short intraMsgTimeout) {
        // intraMsgTimeout is a short and is passed on without conversion.
        return bluetoothDevice.writeEx(sd,pSend,dataLen,intraMsgTimeout);
    }

    @Override
    public int write(long sd, byte[] pSend, int dataLen) {
        return bluetoothDevice.write(sd,pSend,dataLen);
    }

    @Override
    public short getChar(long sd) {
        return bluetoothDevice.getChar(sd);
    }

    @Override
    public int putChar(long sd, byte data) {
        return bluetoothDevice.putChar(sd,data);
    }

    @Override
    public int hasData(long sd) {
        return bluetoothDevice.hasData(sd);
    }

    @Override
    public short clearCommBuffer(long sd) {
        return bluetoothDevice.clearCommBuffer(sd);
    }
}
