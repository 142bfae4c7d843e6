package com.auto.lamp.light_running.connectListener;

import com.auto.lamp.light_running.ble.LogUtils;
import com.auto.lamp.light_running.ble.listener.VehicleConnectListener;
import com.uq.blelibrary.BleHandleManager;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkCommandTypeConfig;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.modle.UserInfo;

public class BleConnectListener implements com.uq.blelibrary.blecallback.OnConnectDeviceListener {


    private String TAG = "ConnectListen";
    private String deviceMac = "";
    private VkConnectResult vkresult = null;
    private VehicleConnectListener vehicleConnectListener;

    private BleHandleManager.BleHandle connection = null;

    /**
     * The listener must be non-null, because every callback forwards to it. TAG becomes
     * "ConnectListen-" followed by the MAC, so log lines can be told apart per device.
     */
    public BleConnectListener(String deviceMac,
                              VehicleConnectListener vehicleConnectListener, BleHandleManager.BleHandle conn) {
        this.deviceMac = deviceMac;
        this.vehicleConnectListener = vehicleConnectListener;
        this.connection = conn;
        this.TAG = this.TAG + "-" + deviceMac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    @Override
    public void starting() {
        LogUtils.d(TAG, "ConnectDevice starting.........");
        vehicleConnectListener.starting();
    }

    @Override
    public void connectSuccess(VkConnectResult vkresult) {
        LogUtils.d(TAG, "ConnectDevice connectSuccess........." + vkresult.toString());

        // The comparison is made on the constant, so a null result string does not throw and is
        // forwarded. A whitelisting result is kept in vkresult until the whitelist add reports,
        // and the outer listener gets no connectSuccess for it here.
        if ("NEEDADDWHITELIST".equalsIgnoreCase(vkresult.getRresult())) {

            this.vkresult = vkresult;

        } else {
            vehicleConnectListener.connectSuccess(vkresult);
        }

    }

    @Override
    public void resultNotify(VkCommandResult result) {
        LogUtils.e(TAG, "=signData====DependentConnectListener====resultNotify=====");
        // The outer listener is told first, for every command type, before the 4000 check. Once
        // the automatic whitelist add reports its step, the kept connect result is handed on.
        vehicleConnectListener.resultNotify(result);
        if (result.getCommandType() == VkCommandTypeConfig.WHITE_LIST_ADD && result.isNextStep() && vkresult != null) {
            vehicleConnectListener.connectSuccess(vkresult);
            vkresult = null;
        }
    }

    @Override
    public void onFailure(VKException e) {
        LogUtils.d(TAG, "ConnectDevice onFailure........." + e.toString());
        vehicleConnectListener.onFailure(e);
    }

    @Override
    public void disConnect(UserInfo userInfo) {
        LogUtils.d(TAG, "ConnectDevice disConnect.........");
        vehicleConnectListener.disConnect();
    }

    @Override
    public void updataRTC(boolean success, String rtc) {
        LogUtils.d(TAG, "ConnectDevice updataRTC........." + success + rtc);
        // rtc carries the reply's bytes, not a code, so success is 0 and a failure -1.
        vehicleConnectListener.updateRTC(success, success ? 0 : -1);
    }

    @Override
    public void isConnected(UserInfo userInfo) {

    }

    /**
     * Any exception, including one from a null connection, is logged and reported to the outer
     * onFailure as an unknown error.
     */
    void singleSend(final VkCommandBean command) {
        try {
            connection.sendCommand(command);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            vehicleConnectListener.onFailure(new VKException(CodeConfig.UQDK_UNKWON_ERROR, e.getMessage()));
        }
    }

    /**
     * Unlike singleSend, a failure is only logged.
     */
    void singleDisconnect() {
        try {
            connection.disConnectDevice();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void needToActivate() {
        // This only logs; the outer listener is not told.
        LogUtils.d(TAG, "ConnectDevice needToActivate.........");

    }
}
