package com.uq.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

/**
 *写入回调
 **/
public interface WriteCallback {
    /**
     *  写入数据结果
     *
     * @param device The target device.
     * @param result   <code>True</code> if the switch is ON, <code>false</code> if it's OFF.
     */
    void onWriteStateChanged(BluetoothDevice device, boolean result);
}
