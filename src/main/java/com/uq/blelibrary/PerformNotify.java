/*
 * Connects the notification layer to a Call. Completion of the enable request is reported as
 * execute(true), and data delivered to onInvalidDataReceived is passed on to call.results.
 */
package com.uq.blelibrary;

import android.bluetooth.BluetoothDevice;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.callback.BleNotifyCallback;
import no.nordicsemi.android.ble.data.Data;
import com.uq.blelibrary.perform.Call;

final class PerformNotify extends BleNotifyCallback {
    private static final String TAG = "PerformNotify";
    private Call call;
    public PerformNotify(Call call) {
        this.call = call;
    }

    @Override
    public void onRequestCompleted(BluetoothDevice device) {
        LogUtils.d(TAG,"--->> Open Notify: "+device.getName());
        // Runs as the done callback of enableNotifications in BleConnectManager.initialize, once
        // per successful enable.
        call.execute(true);
    }
    @Override
    public void onNotifyStateChanged(BluetoothDevice device, boolean isOn) {
        LogUtils.d(TAG, "onNotifyStateChanged " + (isOn ? "on" : "off"));
    }
    @Override
    public void onInvalidDataReceived(BluetoothDevice device, Data data) {
        LogUtils.e(TAG, "------Notify Data: " + data);
        // The data is handed on unparsed; interpreting it is left to the Call.
        call.results(data);
    }
}
