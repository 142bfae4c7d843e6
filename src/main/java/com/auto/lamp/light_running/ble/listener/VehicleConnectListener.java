/*
 * Declares the callbacks the app receives about a vehicle connection. BleConnectListener drives
 * it: it holds back connectSuccess until a needed whitelist add reports its step, and it passes
 * updateRTC an errorCode of 0 on success or -1 otherwise.
 */
package com.auto.lamp.light_running.ble.listener;

import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;

public interface VehicleConnectListener {

    /**
     * 启动回调接口
     */
    void starting();

    /**
     * 连接成功后
     *
     * @param connectResult
     */
    void connectSuccess(VkConnectResult connectResult);

    /**
     * 结果通知接口
     *
     * @param result
     */
    void resultNotify(final VkCommandResult result);

    /**
     * 设备断开连接
     */
    void disConnect();

    /**
     * 异常接口
     *
     * @param e
     */
    void onFailure(VKException e);

    /**
     * 车端时钟更新完毕
     *
     * @param success
     */
    void updateRTC(boolean success, final int errorCode);

}
