package com.uq.blelibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.uq.blelibrary.modle.UserInfo;

/**
 * Finds the device of a UserInfo among the bonded devices.
 */
public final class CheckBondDeviceUtils {

    private CheckBondDeviceUtils() {
    }

    /**
     * The bonded device with the UserInfo's address or, when it has none, its name; else null.
     */
    public static BluetoothDevice checkBond(UserInfo info) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBondedDevices() == null) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (!TextUtils.isEmpty(info.getDeviceAddress())) {
                if (info.getDeviceAddress().equalsIgnoreCase(device.getAddress())) {
                    return device;
                }
            } else if (!TextUtils.isEmpty(info.getDeviceName()) && info.getDeviceName().equals(device.getName())) {
                return device;
            }
        }
        return null;
    }
}
