package com.uq.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * notifyCallback: the notification twin of BleWriteCallback.
 **/
public abstract class BleNotifyCallback implements ProfileDataCallback, NotifyCallback, SuccessCallback {
    private static final byte STATE_ON = 1;
    private static final byte STATE_OFF = 0;

    /**
     * A one-byte 0/1 value is a state change. Any other value, a device frame among them, goes
     * to onInvalidDataReceived.
     */
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        if (data.size() != 1) {
            onInvalidDataReceived(device, data);
            return;
        }
        final int state = data.getIntValue(Data.FORMAT_UINT8, 0);
        if (state == STATE_ON) {
            onNotifyStateChanged(device, true);
        } else if (state == STATE_OFF) {
            onNotifyStateChanged(device, false);
        } else {
            onInvalidDataReceived(device, data);
        }
    }
}
