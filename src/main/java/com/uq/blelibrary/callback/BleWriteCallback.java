/*
 * Maps one-byte BLE payloads, whether received or sent, to a boolean write result. Both Nordic
 * data callbacks share one parser, which calls onWriteStateChanged or the ProfileDataCallback
 * invalid-data hook. Subclasses supply those handlers and the fail and success callbacks.
 */
package com.uq.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * callback
 **/
public abstract class BleWriteCallback implements ProfileDataCallback, DataSentCallback, WriteCallback, FailCallback,
        SuccessCallback {
    /**
     * These are compared with the first byte read as unsigned 8-bit, so 1 gives true and 0 gives
     * false.
     */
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
        // Any other length, empty included, is reported invalid before any read, so a two-byte [01
        // 00] is rejected even though it starts with 1.
        if (data.size() != 1) {
            onInvalidDataReceived(device, data);
            return;
        }

        //获取当前开关状态
        final int state = data.getIntValue(Data.FORMAT_UINT8, 0);

        if (state == STATE_ON) {
            onWriteStateChanged(device, true);
        } else if (state == STATE_OFF) {
            onWriteStateChanged(device, false);
        } else {
            // Bytes 2 through 255 land here.
            onInvalidDataReceived(device, data);
        }
    }
}
