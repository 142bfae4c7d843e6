/*
 * Runs the whitelist step. request writes the frame from dkDataCall.whiteListStep. analytical
 * checks bytes 8 and 9 of the reply, reports a mismatch through instructionExecutedError, and on
 * success passes on the output of whiteListStepResults. perform(data, commandType) builds the
 * plain command: a single byte goes straight to CommandProxy, while longer data is built in
 * commandBuffer and padded to 16-byte blocks.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.common.VkCommandTypeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

public class WhiteListPerform extends InteractionPerform {
    protected final StringBuilder commandBuffer = new StringBuilder();

    /**
     * 建立 白名单
     */
    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        performCallBack.writePerform(dkDataCall.whiteListStep(data));
        return this;
    }


    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "WhiteListPerform result";
        LogUtils.d(TAG, "--------WhiteListPerform:" + HexUtil.encodeHexStr(data));
        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        LogUtils.d(TAG, "--------WhiteListPerform----state:" + state);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {
            // This step reports through instructionExecutedError, unlike the NFC and calibration
            // steps, which use onFailure.
            performCallBack.instructionExecutedError(new CertificationQuickException(state, "White List Interaction error!-->" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "Activation InfoSyn  state is = " + state);
            return this;
        }
        byte[] results = dkDataCall.whiteListStepResults(data);
        String resultsHex = HexUtil.encodeHexStr(results);
        log("解密之后white List Step Results----" + resultsHex);
        LogUtils.e(TAG, "指令解密之后white List Step Results----" + resultsHex);
        performCallBack.instructionExecutedSuccessfully(results);

        return this;
    }


    @Override
    public byte[] perform(byte[] data, int commandType) {
        int len = data.length;
        // A single byte skips the prefix, the serial and the padding. An empty array reaches the
        // buffer path and yields the serial plus padding.
        if (len == 1) {
            return CommandProxy.getCommand(data);
        }
        // The buffer is shared by calls, so it is emptied before each build.
        commandBuffer.delete(0, commandBuffer.length());

        // Only a whitelist add adds a leading 01 byte.
        if (commandType == VkCommandTypeConfig.WHITE_LIST_ADD) {
            commandBuffer.append("01");
        }

        // The serial number comes after the data, just before the padding.
        byte[] byteNum = HexUtil.intTo2LengthByteArray(SerialNum.INSTANCE.getInstance().getNum());
        String num = HexUtil.encodeHexStr(byteNum);

        commandBuffer.append(HexUtil.encodeHexStr(data)).append(num);

        // pad to a multiple of 32 hex chars: "8" followed by zeros
        int remainder = commandBuffer.length() % 32;
        // Example: 10 data bytes with no prefix give 20 + 4 = 24 hex chars, so remainder is 24.
        // Adding "8" and 7 zeros makes 32 chars, or 16 bytes. An already aligned buffer is left unpadded.
        if (remainder != 0) {
            commandBuffer.append("8");
            // The '8' plus 31 minus remainder zeros add 32 minus remainder characters. With the
            // "01" prefix, 10 bytes give 2 + 20 + 4 = 26, so "8" and 5 zeros are added. Every part
            // is whole hex pairs, so the remainder is even and the padding is whole bytes.
            for (int i = 1; i < 32 - remainder; i++) {
                commandBuffer.append("0");
            }
        }
        return HexUtil.hexStringToBytes(commandBuffer.toString());
    }

}
