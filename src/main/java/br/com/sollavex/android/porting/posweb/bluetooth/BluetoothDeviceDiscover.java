package br.com.sollavex.android.porting.posweb.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

import java.util.ArrayList;
import java.util.Set;

/**
 * Reads the bonded Bluetooth devices and stores one of them as the selected device in the given
 * preferences.
 */
public class BluetoothDeviceDiscover implements PwBrowserContract.BluetoothDeviceAction {

    SharedPreferences sharedPreferences;

    public BluetoothDeviceDiscover(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public ArrayList<String> getPairedDevices() {
        BluetoothAdapter mBtAdapter;
        Set<BluetoothDevice> pairedDevices;
        ArrayList<String> devices = new ArrayList<>();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null) {
            pairedDevices = mBtAdapter.getBondedDevices();
            // With an adapter but no bonded devices the result is null; without an adapter it is
            // an empty list.
            if (pairedDevices.size() > 0) {
                String chosenDevice = getBTDevice();
                boolean chosenBonded = false;
                for (BluetoothDevice device : pairedDevices) {
                    // Each entry is "name address"; a null name is concatenated as the text
                    // "null".
                    devices.add(device.getName() + " " + device.getAddress());
                    // The choice is stored as "name address" or as the address alone.
                    chosenBonded |= chosenDevice.endsWith(device.getAddress());
                }
                // The stored choice is kept while it is still bonded; otherwise it is replaced by
                // whichever device the bonded set yields first.
                if (!chosenBonded) {
                    setBTDevice(devices.get(0));
                }
            } else {
                devices = null;
            }
        }
        return devices;
    }

    @Override
    public void setBTDevice(String deviceAdress) {
        // commit() writes synchronously on the calling thread; the value is stored whole under the
        // key "PWD200ADDR".
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PWD200ADDR", deviceAdress);
        editor.commit();
    }

    /**
     * The device stored by setBTDevice, or "" when none was chosen.
     */
    public String getBTDevice() {
        return sharedPreferences.getString("PWD200ADDR", "");
    }
}
