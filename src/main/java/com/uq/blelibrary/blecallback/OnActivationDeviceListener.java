/*
 * Callbacks for an activation flow: Bluetooth start, VIN-keyed start and step notices, a
 * VKException on failure, a VkConnectResult on success, and disconnect.
 */
package com.uq.blelibrary.blecallback;

import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;

public interface OnActivationDeviceListener {

    // 蓝牙开始启动
    void starting();

    // 开始激活
    void startActivation(String vin);

    // 激活下一步
    void activationStepNext(String vin);

    // 激活失败
    void onFailure(VKException error);

    // 激活成功
    void activationSuccess(VkConnectResult vkConnectResult);

    // 断开回调
    void disConnect();
}
