/*
 * Watches system Bluetooth and location broadcasts and turns them into scan and connect actions.
 * Bond changes drive mBleContext directly: bonding only informs, bonded connects, and unbonded
 * disconnects and closes. Adapter-state and ACL events pass only while mBleContext.AUTO_CONNECT is
 * set, and they stop or restart scanning through the shared PerformScanner.
 * registerBroadcastReceivers must run before unregisterReceiver, with the same context.
 */
package com.uq.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.text.TextUtils;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.utils.UQToast;
import com.uq.blelibrary.utils.Utils;

/**
 * 蓝牙广播相关
 */

final class BTBroadcastReceiverUtils {

    private static final String TAG = "BTBroadcastReceiverUtils-----";
    /**
     * Shared with the caller, used for stopScan and startScan, and cleared on unregister.
     */
    private PerformScanner scanner;
    private BleContext mBleContext;

    BTBroadcastReceiverUtils(PerformScanner scanner, BleContext mBleContext) {
        this.scanner = scanner;
        this.mBleContext = mBleContext;
    }


    // 蓝牙状态监听
    private final BroadcastReceiver bluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            // The filter admits only three actions, so the else branch handles ACL connections and
            // adapter state changes.
            if (TextUtils.equals(action, BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING://正在配对
                        LogUtils.d(TAG, "正在配对...");
                        UQToast.showShortSafe("正在配对...");
                        break;
                    case BluetoothDevice.BOND_BONDED://已配对
                        LogUtils.d(TAG, "已配对");
                        UQToast.showShortSafe("已配对-->>连接认证");
                        // Pairing is done, so connection and authentication go ahead through the
                        // context with the bonded device.
                        mBleContext.connectDevice(device);
                        break;
                    case BluetoothDevice.BOND_NONE://取消配对/未配对
                        LogUtils.d(TAG, "已解除配对");
                        // Losing the bond tears down both the link and the context before the user
                        // is told.
                        mBleContext.disConnectDevice();
                        mBleContext.close();
                        UQToast.showShortSafe("已解除配对");
                        break;
                    case 2:
                        LogUtils.d(TAG, "使用just work");
                        UQToast.showShortSafe("直接连接-->>连接认证");
                        mBleContext.connectDevice(device);
                        break;
                    default:
                        break;
                }
            } else {

                // This gate covers only ACL and adapter events; the bond changes above act
                // whatever AUTO_CONNECT holds.
                if (!mBleContext.AUTO_CONNECT) {
                    LogUtils.d(TAG, "bluetoothStateBroadcastReceiver AUTO_CONNECT:" + mBleContext.AUTO_CONNECT + "--");
                    return;
                }

                if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtils.d(TAG, "bluetoothStateBroadcastReceiver name:" + device.getName() + "--");
                    // Scanning is stopped before connecting, so a scan is not left running for a
                    // device the system has already linked.
                    scanner.stopScan();
                    mBleContext.connectDevice(device);
                } else {
                    // A missing extra defaults to STATE_OFF; if both are missing, off below is
                    // false and nothing happens.
                    int currState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);

                    LogUtils.d(TAG, "bluetoothStateBroadcastReceiver:" + currState + "--" + prevState);
                    switch (currState) {
                        // Once the adapter is on, any old scan is stopped and a fresh one is
                        // started.
                        case BluetoothAdapter.STATE_ON:
                            scanner.stopScan();
                            startConnect();
                            break;

                        case BluetoothAdapter.STATE_OFF:
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // This is true only when the previous state was neither OFF nor
                            // TURNING_OFF. For example, ON to TURNING_OFF gives true and stops the
                            // scan, while TURNING_OFF to OFF gives false, so one shutdown stops
                            // the scan once.
                            boolean off = prevState != BluetoothAdapter.STATE_OFF && prevState != BluetoothAdapter.STATE_TURNING_OFF;
                            LogUtils.d(TAG, currState + " bluetoothStateBroadcastReceiver off:" + off + "--");
                            if (off)
                                scanner.stopScan();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    private final BroadcastReceiver locationProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action in the location filter lands here; scanning restarts only when location
            // is enabled and AUTO_CONNECT is set, otherwise a toast is shown.
            boolean enabled = Utils.isLocationEnabled(context) && mBleContext.AUTO_CONNECT;
            LogUtils.d(TAG, "locationProviderChangedReceiver:" + enabled);
            if (enabled) {
                startConnect();
            } else {
                UQToast.showShortSafe("蓝牙开关--OFF");
            }
        }
    };

    protected void registerBroadcastReceivers(Context context) {
        IntentFilter filterBluetooth = new IntentFilter();
        filterBluetooth.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filterBluetooth.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filterBluetooth.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bluetoothStateBroadcastReceiver, filterBluetooth);
        // The location receiver exists only on Android 6 and later, where BLE scan results need
        // location turned on; unregisterReceiver checks the same condition, so registering and
        // unregistering stay paired.
        if (Utils.isMarshmallowOrAbove()) {
            IntentFilter filterLocation = new IntentFilter();
            filterLocation.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            filterLocation.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            filterLocation.addAction(LocationManager.MODE_CHANGED_ACTION);
            context.registerReceiver(locationProviderChangedReceiver, filterLocation);
        }
    }

    protected void unregisterReceiver(Context context) {
        scanner = null;
        // The receiver must already be registered on this context, since Android throws
        // IllegalArgumentException when unregistering one that is not.
        context.unregisterReceiver(bluetoothStateBroadcastReceiver);
        if (Utils.isMarshmallowOrAbove()) {
            context.unregisterReceiver(locationProviderChangedReceiver);
        }
    }

    /**
     * Only starts a scan and connects nothing itself.
     */
    private void startConnect() {
        scanner.startScan();
    }

}
