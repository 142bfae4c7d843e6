/*
 * Receives every outward effect of the perform steps. request writes frames through writePerform.
 * analytical reports a result through instructionExecutedSuccessfully, onFailure,
 * instructionExecutedError, writeCommandSucceed or writeCommandError, depending on the step.
 * checkNum calls disConnect(true) and then onFailure when a serial number is bad.
 */
package com.uq.blelibrary.perform;

import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.exception.VKException;

public interface PerformCallBack {
    /**
     * 应该写入执行操作
     */
    void writePerform(byte[] data);

    /**
     * 设备需要激活
     */
    void needToActivate();

    /**
     * 写入激活执行
     */
    void writeActivationPerform(String step, String content);

    /**
     * 认证执行成功
     */
    void certificationPerformSucceed(boolean addWhiteList,byte[] data);

    /**
     * 快速认证执行成功
     */
    void certificationPerformFastSucceed(byte[] data);

    /**
     * 指令执行成功
     */
    void instructionExecutedSuccessfully(byte[] data);

    /**
     * 指令执行出错
     */
    void instructionExecutedError(VKException e);

    /**
     * 激活执行出错
     */
    void activationExecutedError(VKException e);

    /**
     * 出错了
     */
    void onFailure(VKException e);

    /**
     * The OTA steps pass the four-hex-character status code here, or null if no matching reply has
     * arrived yet.
     */
    void writeCommandError(String resultValue);

    /**
     * The OTA steps pass the command bytes stored by their last perform call, not the device
     * reply.
     */
    void writeCommandSucceed(byte[] resultValue);

    void disConnect(boolean autoConnect);

    void updataRTC(boolean success,String data);

    /**
     * 发送指令
     *
     * @param command 指令
     */
    void sendCommand(VkCommandBean command);
}
