/*
 * Callbacks for a connection flow: Bluetooth start, a notice that the device must first be
 * activated, the RTC update outcome with its time string, success or VKException failure, and each
 * later VkCommandResult. isConnected and disConnect both receive a UserInfo.
 */
package com.uq.blelibrary.blecallback;

import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.modle.UserInfo;

public interface OnConnectDeviceListener {

    // 蓝牙开始启动
    void starting();

    // 需要去激活该设备
    void needToActivate();

    // 更新车辆时间
    void updataRTC(boolean setRTCResult, String rtc);

    // 连接成功
    void connectSuccess(VkConnectResult vkConnectResult);

    // 连接失败
    void onFailure(VKException error);

    // 获取到新的结果
    void resultNotify(VkCommandResult vkCommandResult);

    // 请求是否已经连接
    void isConnected(UserInfo userInfo);

    // 断开回调
    void disConnect(UserInfo userInfo);

}
