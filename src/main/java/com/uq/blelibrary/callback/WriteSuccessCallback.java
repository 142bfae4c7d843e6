package com.uq.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;

/**
 *写入回调
 **/
public interface WriteSuccessCallback {
    /**
     * 写入数据
     *
     * @param device The target device.
     * @param data   Data.
     */
    void onWriteData(BluetoothDevice device, Data data);
}
