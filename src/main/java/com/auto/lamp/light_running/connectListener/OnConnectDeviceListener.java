package com.auto.lamp.light_running.connectListener;

import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;

/**
 * Shares its name with the library interface that BleConnectListener implements. That is why that
 * class names the library one in full.
 */
public interface OnConnectDeviceListener {
    /**
     * 连接成功后
     * @param vKconnectResult
     */
    void connectSuccess(VkConnectResult vKconnectResult);

    /**
     * 启动回调接口
     */
    void starting();

    /**
     * 结果通知接口 桢
     * @param vkResult
     */
    void resultNotify(final VkCommandResult vkResult);

    /**
     * 设备断开连接
     */
    void disConnect();

    /**
     * 异常与失败
     * @param e
     */
    void onFailure(VKException e);

    /**
     * 更新设备激活后的执行们
     * @param success
     */
    void updataRTC(boolean success, String rtc);

    /**
     * 车辆激活
     */
    void needToActivate();

}
