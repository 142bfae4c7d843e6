/*
 * A scan callback that connects to the target device. For each result it stores the device name in
 * MMKV under a key built from the address. It then checks the name or address against userInfo
 * and, on a match, stops scanning through the BleContext and hands the device to the manager's
 * connectDevice. setUserInfo must be called before scanning, because onScanResult uses userInfo
 * without a null check. A scan failure also stops the scan.
 */
package com.uq.blelibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.modle.UserInfo;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.uq.blelibrary.utils.MMKVUtils;
import com.uq.blelibrary.utils.Utils;

import java.util.List;

final class PerformConnect extends ScanCallback {
    private static final String TAG = "PerformConnect-----";
    private BleBaseManager manager;
    private Context context;
    private BleContext ble;
    UserInfo userInfo;

    public PerformConnect(
            Context context, BleBaseManager manager,  BleContext ble) {
        this.context = context;
        this.manager = manager;
        this.ble = ble;
    }


    @Override
    public void onScanResult(final int callbackType, final ScanResult result) {
        // If the helper reports location as required but disabled while results are arriving, it
        // records location as not required.
        if (Utils.isLocationRequired(context) && !Utils.isLocationEnabled(context))
            Utils.markLocationNotRequired(context);
        if (result != null && result.getDevice()!= null) {
            String name = result.getDevice().getName();
            String deviceAddress = result.getDevice().getAddress();
            // PerformScanner.startScan reads this same "VK_device_Name_" plus address key. The
            // stored name may be null.
            MMKVUtils.setParam("VK_device_Name_" + result.getDevice().getAddress(), name);
            LogUtils.e(TAG, "onScanResult----------name:" + name);
            userInfo.setDeviceName(name);
            String format = "ScanResult name: " + name + " -- address: " + deviceAddress;

            //每次只连接匹配的设备
            LogUtils.d(TAG, ble.RETRY_COUNT + "--" + ble.AUTO_CONNECT + "---" + ble.DELAY_MS +
                    "--name:::" + name+"--Uuids:"+result.getDevice().getUuids());

            // A match needs either a non-empty name equal to the stored name or a non-empty
            // address equal to the stored address.
            boolean isMatch = (!TextUtils.isEmpty(name) && name.equals(userInfo.getDeviceName()))
                    || (!TextUtils.isEmpty(deviceAddress) && deviceAddress.equals(userInfo.getDeviceAddress()));

            if (isMatch) {
                // Stops the scan before connecting so that later results do not start another
                // attempt. BleConnectManager's own flag also ignores repeated calls.
                ble.stopScan();
                synchronized (this) {
                    LogUtils.e(TAG, "manager.connectDevice----------Name:" + result.getDevice().getName());
                    manager.connectDevice(result.getDevice());
                }
                LogUtils.e(TAG, "=====log_Str: " + format);
            } else {
                Log.e(TAG, "UserInfo is null ....");
            }
        }
    }

    @Override
    public void onBatchScanResults(final List<ScanResult> results) {
        if (Utils.isLocationRequired(context) && !Utils.isLocationEnabled(context))
            Utils.markLocationNotRequired(context);
        // Batched results are only counted. With a report delay of 0, PerformScanner receives
        // results through onScanResult.
        LogUtils.d(TAG, "results.size:::" + results.size());
    }

    @Override
    public void onScanFailed(final int errorCode) {
        // Any error code ends the scan; there is no retry here.
        ble.stopScan();
    }


    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
