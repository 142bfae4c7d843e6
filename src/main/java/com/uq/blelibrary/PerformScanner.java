/*
 * Runs a filtered, low-latency BLE scan for one device described by a UserInfo and delivers
 * results to the ScanCallback set beforehand. startScan(UserInfo) builds one filter, from the
 * address if present or otherwise from the name. It also remembers the UserInfo so that the
 * no-argument startScan can restart the scan. isScanning blocks a second start until stopScan
 * runs.
 */
package com.uq.blelibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.modle.UserInfo;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;
import com.uq.blelibrary.utils.MMKVUtils;

import java.util.ArrayList;
import java.util.List;

class PerformScanner {
    private static final String TAG = "BleImp";
    private volatile boolean isScanning;
    private Context context;
    private ScanCallback scanCallback;
    private UserInfo mUserInfo;

    private PerformScanner() {
    }

    private PerformScanner(Context context) {
        this.context = context;
    }

    public static PerformScanner create(Context context) {
        return new PerformScanner(context);
    }

    public void setScanCallback(ScanCallback mScanCallback) {
        this.scanCallback = mScanCallback;
    }

    public void startScan() {
        if (isScanning)
            return;
        // Reuses the last UserInfo. Before any call with a UserInfo, this field is null, so it
        // only logs and returns.
        startScan(mUserInfo);
    }

    public void startScan(UserInfo userInfo) {
        if (userInfo == null) {
            Log.e(TAG, "UserInfo is null ....");
            return;
        }
        Log.e(TAG, "====startScan:-->>>>: " + userInfo.getDeviceName());
        if (isScanning)
            return;
        // Stored before the filter check, so it is remembered even when no scan starts.
        mUserInfo = userInfo;
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        List<ScanFilter> filters = new ArrayList<>();
        ScanFilter scanFilter = null;
        // This stored value survives only when neither address nor name is set, because both
        // branches that build a filter overwrite it. In that case it is used only for logging.
        String target = MMKVUtils.getParam("VK_device_Name_" + userInfo.getDeviceAddress());
        // The address takes priority: with both address and name set, the filter matches the
        // address only.
        if (!TextUtils.isEmpty(userInfo.getDeviceAddress())) {
            target = userInfo.getDeviceAddress();
            scanFilter = new ScanFilter.Builder().setDeviceAddress(target).build();
        } else if (!TextUtils.isEmpty(userInfo.getDeviceName())) {
            target = userInfo.getDeviceName();
            scanFilter = new ScanFilter.Builder().setDeviceName(target).build();
        }
        LogUtils.d(TAG,"target:"+target);
        // A target of "none_" is rejected just like an empty one.
        if (scanFilter != null && !TextUtils.isEmpty(target) && !"none_".equals(target)) {
            filters.add(scanFilter);
            // setLegacy(false) also allows extended advertisements where supported. A report delay
            // of 0 delivers each result to onScanResult instead of in batches.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setLegacy(false)
                    .setReportDelay(0)
                    .setUseHardwareBatchingIfSupported(true)
                    .build();
            synchronized (this) {
                scanner.startScan(filters, settings, scanCallback);
            }
            isScanning = true;
        } else {
            Log.e(TAG, "Device Name or Device Address is null ....");
            // No scan is started and the flag stays false, so a later call can try again.
            isScanning = false;
            return;
        }
    }

    public void stopScan() {
        // Stops the scan and clears the flag even if no scan was running.
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        isScanning = false;
    }
}
