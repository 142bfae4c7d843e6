/*
 * An enum singleton holds seven independent BleHandle objects, so several devices can be driven
 * separately. Each handle gets its own BleImp when its init runs. BleHandle is a thin facade: each
 * operation forwards to imp, and the listener setters return the handle so calls can be chained. A
 * handle must be initialised before any other call, and after clear its imp is null until init
 * runs again.
 */
package com.uq.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.blecallback.OnActivationDeviceListener;
import com.uq.blelibrary.blecallback.OnConnectDeviceListener;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.modle.UserInfo;

public enum BleHandleManager {
    INSTANCE;
    /**
     * Created eagerly when the enum loads. Each getter returns the same object on every call.
     */
    private BleHandle instance = new BleHandle();
    private BleHandle instanceOne = new BleHandle();
    private BleHandle instanceTwo = new BleHandle();
    private BleHandle instanceThree = new BleHandle();
    private BleHandle instanceFour = new BleHandle();
    private BleHandle instanceFive = new BleHandle();
    private BleHandle instanceSix = new BleHandle();

    public BleHandle getInstance() {
        return instance;
    }

    public BleHandle getInstanceOne() {
        return instanceOne;
    }

    public BleHandle getInstanceTwo() {
        return instanceTwo;
    }

    public BleHandle getInstanceThree() {
        return instanceThree;
    }

    public BleHandle getInstanceFour() {
        return instanceFour;
    }

    public BleHandle getInstanceFive() {
        return instanceFive;
    }

    public BleHandle getInstanceSix() {
        return instanceSix;
    }

    public static final class BleHandle extends BleContext {

        @Override
        public BleHandle init(Context context) {
            super.init(context);
            return this;
        }

        @Override
        public BleHandle setOnConnectDeviceListener(OnConnectDeviceListener onConnectDeviceListener) {
            imp.setOnConnectDeviceListener(onConnectDeviceListener);
            return this;
        }

        @Override
        public void activationDevice(BluetoothDevice device) {
            imp.activationDevice(device);
        }

        @Override
        public void activationDevice(UserInfo device) {
            imp.activationDevice(device);
        }

        @Override
        public BleHandle setOnActivationDeviceListener(OnActivationDeviceListener onActivationDeviceListener) {
            imp.setOnActivationDeviceListener(onActivationDeviceListener);
            return this;
        }

        @Override
        public void connectDevice(UserInfo device) {
            // Reads the device name for the log, so device must be non-null here.
            LogUtils.e("BleHandle", "connectDevice-----getDeviceName:"+device.getDeviceName());
            imp.connectDevice(device);
        }

        @Override
        public void connectDevice(BluetoothDevice device) {
            imp.connectDevice(device);
        }

        @Override
        public void disConnectDevice() {
            imp.disConnectDevice();
        }

        @Override
        public void sendCommand(VkCommandBean vkCommandBean) {
            imp.sendCommand(vkCommandBean);
        }

        @Override
        public boolean isConnected() {
            return imp.isConnected();
        }

        @Override
        public Context getContext() {
            return super.getContext();
        }

        @Override
        public void clear() {
            imp.clear();
            this.imp = null;
        }
    }
}
