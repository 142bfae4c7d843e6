/*
 * Abstract base over the Nordic BleManager. The library gets its GATT callback through
 * getGattCallback, which hands off to the subclass's gattCallback. Subclasses also supply the MTU
 * size, the write, notify and MTU callbacks, the write requests and the device connection, and
 * clear ends use of an instance.
 */
package com.uq.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.uq.blelibrary.callback.BleNotifyCallback;
import com.uq.blelibrary.callback.BleWriteCallback;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ConnectionPriorityRequest;
import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.MtuCallback;
import no.nordicsemi.android.ble.data.Data;
import com.uq.blelibrary.perform.PerformConnectCallBack;

/**
 * 蓝牙service基础 管理类
 *
 */
abstract class BleBaseManager extends BleManager {

    public BleBaseManager(Context context, Handler handler) {
        super(context, handler);
    }

    public BleBaseManager(Context context) {
        super(context);
    }

    abstract void setConnectListener(PerformConnectCallBack listener);

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return gattCallback();
    }

    // 最大传输
    abstract int mtuSize();
    // 写事件
    abstract void setWriteSuccessCallback(final BleWriteCallback writeSuccessCallback);
    // 回调事件
    abstract void setNotifySuccessCallback(final BleNotifyCallback notifySuccessCallback);
    // 设置最大传输成功回调
    abstract void setMtuSuccessCallback(final MtuCallback mtuSuccessCallback);
    // 写入数据
    abstract WriteRequest writeRequest(byte[] bytes);
    abstract WriteRequest writeRequest(Data data);

    abstract BleManager.BleManagerGattCallback gattCallback();

    abstract public void connectDevice(BluetoothDevice device);

    abstract public boolean isStartConnectDevice();

    abstract public void setStartConnectDevice(boolean start);


    /**
     * Overriding these protected methods here makes them callable from any class in
     * com.uq.blelibrary, not only from subclasses.
     */
    @Override
    protected Request createBondInsecure() {
        return super.createBondInsecure();
    }

    @Override
    protected ConnectionPriorityRequest requestConnectionPriority(int priority) {
        return super.requestConnectionPriority(priority);
    }

    /**
     * Gives classes in this package access to isBonded in the same way.
     */
    protected boolean isBond() {
        return super.isBonded();
    }


    /**
     * sdk 销毁
     */
    public void clear() {
        // Queued requests are cancelled first, and then close releases the connection.
        cancelQueue();
        close();
    }




}
