/*
 * Base for the device handles. It keeps the application context, lazily creates one BleImp
 * delegate and holds the connection settings that BleConnectManager and PerformConnect read.
 * Subclasses forward the abstract operations to imp, so init must run before any of them.
 */
package com.uq.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.blecallback.OnActivationDeviceListener;
import com.uq.blelibrary.blecallback.OnConnectDeviceListener;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.modle.UserInfo;

abstract class BleContext {
    BleContext imp;
    public Context context;
    boolean AUTO_CONNECT = false;
    int RETRY_COUNT = 0;
    int DELAY_MS = 0;

    /**
     * Keeps the application context rather than the caller's, so an Activity is not retained. imp
     * is created only on the first call, and repeated init calls keep the same delegate.
     */
    protected BleContext init(Context context) {
        this.context = context.getApplicationContext();
        if (imp == null) {
            imp = new BleImp(this.context);
            LogUtils.e("BleContext", "======BleImp=>>>>>: " + imp);
        }
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Drops only the context; imp stays alive.
     */
    protected void clear() {
        context = null;
    }

    /**
     * No-op hooks that subclasses may override.
     */
    protected void close() {
    }

    abstract void activationDevice(BluetoothDevice device);

    abstract void activationDevice(UserInfo userInfo);

    abstract BleContext setOnConnectDeviceListener(OnConnectDeviceListener onConnectDeviceListener);

    abstract BleContext setOnActivationDeviceListener(OnActivationDeviceListener onActivationDeviceListener);

    abstract void connectDevice(BluetoothDevice device);

    abstract void connectDevice(UserInfo device);

    abstract void sendCommand(VkCommandBean vkCommandBean);

    abstract void disConnectDevice();

    abstract boolean isConnected();

    protected void tryConnectDevice() {
    }

    void stopScan() {

    }

}
