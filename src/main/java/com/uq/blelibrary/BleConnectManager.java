/*
 * Manages one BLE link to a device that offers a fixed service with one write and one notify
 * characteristic, on top of BleManager's request queue. connectDevice enqueues a connect request
 * that uses the retry, delay and auto-connect settings, followed by a high-priority connection
 * request. After service discovery, the gatt callback looks up both characteristics and accepts
 * the device only if both exist and the write one has the write property. initialize then queues
 * an MTU request and the notification setup. The listener and the callbacks must be set through
 * the setters before connecting, because the gatt callback uses them without null checks.
 */
package com.uq.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.callback.BleNotifyCallback;
import com.uq.blelibrary.callback.BleWriteCallback;
import com.uq.blelibrary.common.ContentType;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.MtuCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import com.uq.blelibrary.perform.PerformConnectCallBack;
import com.uq.blelibrary.utils.SerialNum;

import java.util.UUID;

final class BleConnectManager extends BleBaseManager {
    private volatile boolean notifyState;
    /**
     * Result of the last service check. shouldClearCacheWhenDisconnected reads it, so the GATT
     * cache is cleared only after an unsupported device.
     */
    private boolean supported;
    private volatile boolean writeState;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BleWriteCallback writeSuccessCallback;
    private BluetoothGattCharacteristic bleNotifyCharacteristic;
    private BleNotifyCallback bleNotifyCallback;
    /**
     * Requested in initialize. Minus the 3-byte ATT header, a granted MTU of 247 leaves 244 bytes
     * of payload per write.
     */
    public static final int MTU = 247;
    private PerformConnectCallBack onConnectListener;
    private MtuCallback mtuSuccessCallback;
    private static final String TAG = "BleConnectManager" + "--->> ";
    private static final UUID UUID_SERVICE = UUID.fromString(ContentType.SERVICE_UUID);
    private static final UUID UUID_WRITE_CHAR = UUID.fromString(ContentType.WRITE_UUID);
    private static final UUID UUID_NOTIFY_CHAR = UUID.fromString(ContentType.NOTIFY_UUID);

    /**
     * Set when connectDevice starts. It is cleared by onServicesInvalidated or through
     * setStartConnectDevice, and until then further connectDevice calls are ignored.
     */
    volatile boolean isStartConnectDevice;
    /**
     * Defaults kept by the Handler constructor: no retries, no delay between tries and a direct
     * connection.
     */
    boolean AUTO_CONNECT = false;
    int RETRY_COUNT = 0;
    int DELAY_MS = 0;

    public BleConnectManager(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Copies the connection settings from the owning BleContext, so they must be set there before
     * this manager is built.
     */
    public BleConnectManager(Context context, BleContext ble) {
        super(context);
        this.AUTO_CONNECT = ble.AUTO_CONNECT;
        this.RETRY_COUNT = ble.RETRY_COUNT;
        this.DELAY_MS = ble.DELAY_MS;
        LogUtils.d("BleConnectManager", AUTO_CONNECT + "--" + RETRY_COUNT + "--" + DELAY_MS + "--");
    }

    //当连接失败时 重试
    @Override
    public void connectDevice(BluetoothDevice device) {
        LogUtils.e(TAG, "设备连接中-----connectDevice------" + device.getName());
        // Drops duplicate requests, for example repeated scan hits for the same device, while a
        // connection is already in progress.
        if (isStartConnectDevice) {
            return;
        }
        isStartConnectDevice = true;
        LogUtils.e(TAG, "设备连接中-----connectDevice---RETRY_COUNT : " + RETRY_COUNT + "  DELAY_MS: " + DELAY_MS + "   AUTO_CONNECT: " + AUTO_CONNECT);
        // Builds and enqueues the connect under the same lock that writeRequest uses.
        synchronized (this) {
            connect(device)
                    .retry(RETRY_COUNT ,DELAY_MS)//连接重试次数
                    .useAutoConnect(AUTO_CONNECT)//  启用自动连接
                    .enqueue();
        }
        // 高优先级连接, queued after the connect so that it runs on the new link
        requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH).enqueue();
    }

    public final boolean getWriteState() {
        return writeState;
    }

    @Override
    BleManager.BleManagerGattCallback gattCallback() {
        return new BleManager.BleManagerGattCallback() {
            /**
             * This method must return true only when all services required services has been
             * discovered.
             *
             * @param gatt the gatt device with services discovered
             * @return <code>true</code> when device has all required services, <code>false</code> otherwise
             */
            @Override
            public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
                // Called before the service lookup, so onConnectListener must already be set or
                // this throws.
                onConnectListener.starting();
                LogUtils.e(TAG, "========isRequiredServiceSupported------>starting()   --->>>>Name:" + gatt.getDevice().getName());
                // Both fields are reset when the service is absent, so characteristics left over
                // from an earlier device are never reused.
                final BluetoothGattService service = gatt.getService(UUID_SERVICE);
                if (service != null) {
                    bleNotifyCharacteristic = service.getCharacteristic(UUID_NOTIFY_CHAR);
                    writeCharacteristic = service.getCharacteristic(UUID_WRITE_CHAR);
                } else {
                    bleNotifyCharacteristic = null;
                    writeCharacteristic = null;
                }
                // This local only holds the write-property test and shadows the field, which is
                // set below from all three conditions.
                boolean supported = false;
                if (writeCharacteristic != null) {
                    final int rxProperties = writeCharacteristic.getProperties();
                    // Bit test on the property mask. A characteristic that offers only
                    // write-without-response fails this test.
                    supported = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
                    LogUtils.d(TAG, rxProperties + " writeRequest: " + supported);
                }
                BleConnectManager.this.supported = bleNotifyCharacteristic != null && writeCharacteristic != null && supported;
                LogUtils.d(TAG, "supported: " + BleConnectManager.this.supported);
                return BleConnectManager.this.supported;
            }

            @Override
            protected void initialize() {
                LogUtils.d(TAG, Thread.currentThread() + "<<<------BleConnectManagerGattCallback initialize--->>>>");
                // Runs only after isRequiredServiceSupported returned true, so both
                // characteristics are non-null here. The queue runs the MTU request before
                // notifications are enabled.
                requestMtu(MTU).with(mtuSuccessCallback).enqueue();
                // Registers the handler for incoming notifications. This is not a queued request,
                // so it needs no enqueue.
                setNotificationCallback(bleNotifyCharacteristic).with(bleNotifyCallback);
                // The done callback fires once notifications are enabled; PerformNotify reports
                // this as execute(true).
                enableNotifications(bleNotifyCharacteristic).done(bleNotifyCallback).enqueue();
            }

            @Override
            protected void onServicesInvalidated() {
                // Reopens the guard in connectDevice, so a later connect attempt is accepted.
                isStartConnectDevice = false;
                SerialNum.INSTANCE.getInstance().clear();
                LogUtils.e(TAG, "=====onServicesInvalidated:------>>>disConnect ");
                onConnectListener.disConnect();
                // Completion of the disconnect only logs; the listener has already been told
                // through disConnect.
                disconnect().done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(BluetoothDevice device) {
                        LogUtils.d(TAG, "onServicesInvalidated....disconnect......onRequestCompleted----->");
                    }
                }).enqueue();
                LogUtils.d(TAG, "onServicesInvalidated---------");
            }
        };
    }

    /**
     * Clears the cache on disconnection when the device did not offer the required services.
     *
     * @return true when the required services were not supported.
     */
    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        return !supported;
    }

    @Override
    void setWriteSuccessCallback(BleWriteCallback writeSuccessCallback) {
        this.writeSuccessCallback = writeSuccessCallback;
    }

    @Override
    public void setMtuSuccessCallback(MtuCallback mtuSuccessCallback) {
        this.mtuSuccessCallback = mtuSuccessCallback;
    }

    @Override
    void setNotifySuccessCallback(BleNotifyCallback bleNotifyCallback) {
        this.bleNotifyCallback = bleNotifyCallback;
    }

    @Override
    void setConnectListener(PerformConnectCallBack onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    @Override
    public boolean isStartConnectDevice() {
        return isStartConnectDevice;
    }

    @Override
    public void setStartConnectDevice(boolean startConnectDevice) {
        this.isStartConnectDevice = startConnectDevice;
    }

    @Override
    WriteRequest writeRequest(Data data) {
        // Returns the request without enqueuing it; the caller must enqueue it. The same callback
        // object receives both success and failure.
        synchronized (this) {
            return writeCharacteristic(writeCharacteristic, data)
                    .with(writeSuccessCallback)
                    .fail(writeSuccessCallback);
        }
    }

    @Override
    WriteRequest writeRequest(byte[] byteArray) {
        synchronized (this) {
            return writeCharacteristic(writeCharacteristic, byteArray)
                    .with(writeSuccessCallback)
                    .fail(writeSuccessCallback);
        }
    }

    @Override
    public int mtuSize() {
        // Reports the currently negotiated MTU, which stays at the ATT default of 23 until the MTU
        // request completes.
        return super.getMtu();
    }
}
