package com.uq.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

/**
 *通知回调
 **/
public interface NotifyCallback {
    /**
     * 读取开关
     *
     * @param device The target device.
     * @param isOn   <code>True</code> if the switch is ON, <code>false</code> if it's OFF.
     */
    void onNotifyStateChanged(BluetoothDevice device, boolean isOn);
}
