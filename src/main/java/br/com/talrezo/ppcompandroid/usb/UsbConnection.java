/*
 * Opens a USB host connection to a pinpad through Android's UsbManager. connect must succeed
 * before send or recvnonblocking do anything: until then both see a null connection, so send drops
 * the data and recvnonblocking returns null. A send may block for up to one second, while a read
 * waits only 10 ms. Repeated reads therefore return quickly when nothing is pending.
 */
package br.com.talrezo.ppcompandroid.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import br.com.talrezo.ppcompandroid.PPCompDevice;

import java.util.Arrays;

/**
 * Conexão USB (host) com um pinpad externo: a primeira interface com permissão que tenha um par
 * de endpoints bulk de entrada e saída.
 */
public class UsbConnection {

    private static final int SEND_TIMEOUT_MS = 1000;
    private static final int RECV_TIMEOUT_MS = 10;

    private UsbDeviceConnection connection;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    public UsbConnection() {
    }

    public boolean connect() {
        Context context = PPCompDevice.getContext();
        // Without a context in PPCompDevice no device can be listed, so connect reports failure
        // instead of throwing.
        if (context == null) {
            return false;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return false;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (!usbManager.hasPermission(device)) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    // Only bulk endpoints count; any other transfer type is skipped. If an
                    // interface has several bulk endpoints in the same direction, the last one
                    // found is the one kept.
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
                // An interface lacking either direction is skipped, and the search moves on to the
                // next interface and then the next device.
                if (in == null || out == null) {
                    continue;
                }
                UsbDeviceConnection deviceConnection = usbManager.openDevice(device);
                // With force set to true, claimInterface detaches a kernel driver bound to the
                // interface if needed. Only a successful claim stores the connection and
                // endpoints.
                if (deviceConnection != null && deviceConnection.claimInterface(usbInterface, true)) {
                    connection = deviceConnection;
                    endpointIn = in;
                    endpointOut = out;
                    return true;
                }
                if (deviceConnection != null) {
                    // A device that opened but could not be claimed is closed before the search
                    // continues, so no unused handle stays open.
                    deviceConnection.close();
                }
            }
        }
        return false;
    }

    /**
     * Sem conexão, o pacote é descartado.
     */
    public void send(byte[] data) {
        if (connection == null) {
            return;
        }
        connection.bulkTransfer(endpointOut, data, data.length, SEND_TIMEOUT_MS);
    }

    /**
     * Retorna o que chegou em até 10 ms, ou null se nada chegou ou não há conexão.
     */
    public byte[] recvnonblocking() {
        if (connection == null) {
            return null;
        }
        // The buffer is the larger of one maximum packet and 64 bytes. For example, a 512-byte
        // endpoint gets 512 bytes and a 16-byte endpoint gets 64.
        byte[] buffer = new byte[Math.max(endpointIn.getMaxPacketSize(), 64)];
        int lidos = connection.bulkTransfer(endpointIn, buffer, buffer.length, RECV_TIMEOUT_MS);
        // bulkTransfer returns a negative value on timeout or error, and both cases map to null,
        // as does zero bytes. A null return therefore does not tell "nothing arrived" from a
        // failure. The copy trims the buffer to the bytes actually read.
        return lidos > 0 ? Arrays.copyOf(buffer, lidos) : null;
    }
}
