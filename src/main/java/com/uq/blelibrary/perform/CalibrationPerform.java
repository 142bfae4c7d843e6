/*
 * Runs one calibration step with the key. perform builds the command as hex: the payload, then the
 * current SerialNum value, then padding up to a 16-byte boundary. request sends the step through
 * DKDataCall. analytical checks the reply status and counts a decoded result of exactly 16 bytes
 * as success.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

/**
 * 校准指令
 */
public class CalibrationPerform extends InteractionPerform {


    /**
     * 校准步骤
     *
     * @param pc          请求返回的回调函数
     * @param data
     * @param dkDataCall 要操作的指定钥匙
     * @return
     */
    @Override
    public InteractionPerform request(PerformCallBack pc, byte[] data, DKDataCall dkDataCall) {
        pc.writePerform(dkDataCall.calibrationStep(data));//校准
        return this;
    }

    /**
     * @param pc   请求返回的回调函数
     * @param data
     * @param dk   要操作的指定钥匙
     * @return
     */
    @Override
    public InteractionPerform analytical(PerformCallBack pc, byte[] data, DKDataCall dk) {
        TAG = "CalibrationPerform result";
        LogUtils.d(TAG, "--------CalibrationPerform:" + HexUtil.encodeHexStr(data));
        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {
            // A bad status goes to onFailure, while a wrong decoded length below goes to
            // instructionExecutedError.
            pc.onFailure(new CertificationQuickException(state, "Calibration Interaction error!-->" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "Calibration Perform state is = " + state);
            return this;
        }
        byte[] b = dk.calibrationStepResults(data);
        String result = HexUtil.encodeHexStr(b);
        log("解密之后calibrationStepResults----" + result);
        LogUtils.e(TAG, "指令解密之后calibrationStepResults----" + result);

        if (b.length == 16) { //校验通过
            // Success reports an empty array rather than the decoded bytes.
            pc.instructionExecutedSuccessfully(new byte[0]);
        } else {
            pc.instructionExecutedError(new CertificationQuickException(HexUtil.encodeHexStr(data).substring(16, 20), "Commamd Interaction error!"));
        }
        return this;
    }

    @Override
    public byte[] perform(byte[] t) {
        // The buffer is a reused field, so it is cleared first; otherwise the previous command
        // would stay at its front.
        commandBuffer.delete(0, commandBuffer.length());
        int num = SerialNum.INSTANCE.getInstance().getNum();
        byte[] bytes = HexUtil.intTo2LengthByteArray(num);
        String s = HexUtil.encodeHexStr(bytes);//生成指令序号
        commandBuffer.append(HexUtil.encodeHexStr(t)).append(s);
//不足32
        int remainder = commandBuffer.length() % 32;
//不是整16倍数
        if (remainder != 0) {
            // Appends "8" and then "0"s until the length is a multiple of 32 hex characters (16
            // bytes). For example, if payload and serial come to 14 characters, the remainder is
            // 14, so "8" plus 17 zeros gives 32. A length already on the boundary gets no padding.
            commandBuffer.append("8");
            for (int i = 1; i < 32 - remainder; i++) {
                commandBuffer.append("0");
            }
        }
        log("perform----" + commandBuffer.toString());
        return HexUtil.hexStringToBytes(commandBuffer.toString());
    }

    /**
     * 指令拼接缓冲
     */
    protected final StringBuilder commandBuffer = new StringBuilder();
}
