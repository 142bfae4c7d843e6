/*
 * Applies the same one-byte check as BleWriteCallback, but a valid payload is handed unchanged to
 * onWriteData instead of becoming a boolean. Received and sent data share this path.
 */
package com.uq.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * writeCallback
 **/
public abstract class BleWriteSuccessCallback implements ProfileDataCallback, DataSentCallback, WriteSuccessCallback {
    private static final byte STATE_ON = 1;
    private static final byte STATE_OFF = 0;

    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        parse(device, data);
    }

    @Override
    public void onDataSent(BluetoothDevice device, Data data) {
        parse(device, data);
    }

    private void parse(final BluetoothDevice device, final Data data) {
        // Any length but one, empty included, goes to the invalid-data hook without being read.
        if (data.size() != 1) {
            onInvalidDataReceived(device, data);
            return;
        }

        //获取当前开关状态
        final int state = data.getIntValue(Data.FORMAT_UINT8, 0);

        // Both 0 and 1 forward the same Data object, so the receiver must read the byte itself to
        // tell them apart.
        if (state == STATE_ON) {
            onWriteData(device, data);
        } else if (state == STATE_OFF) {
            onWriteData(device, data);
        } else {
            onInvalidDataReceived(device, data);
        }
    }
}
