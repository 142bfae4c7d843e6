/*
 * Sends a car-owner master key update to the key and checks the reply. request sends the message
 * wrapped by DKDataCall.carMainKeyUpdate. analytical compares the status in reply bytes 8 and 9
 * with the success code and reports an error if they differ. Otherwise it passes the bytes decoded
 * by carMainKeyUpdateResults to the success callback.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;

/**
 * 车主主密钥更新
 */
public class CarMainKeyUpdate extends InteractionPerform {
    /**
     * Declaring this field, rather than assigning the inherited one, hides the inherited TAG
     * inside this class, so every log call below uses this constant.
     */
    private static final String TAG = "CarMainKeyUpdate result";

    @Override
    public byte[] perform(byte[] message) {
        LogUtils.d(TAG, "--------CarMainKeyUpdate perform:" + message.toString());
        return CommandProxy.getCommand(message);
    }

    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] message, DKDataCall dkDataCall) {
        performCallBack.writePerform(dkDataCall.carMainKeyUpdate(message));
        return this;
    }

    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        LogUtils.d(TAG, "--------CarMainKeyUpdate:" + HexUtil.encodeHexStr(data));
        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {
            performCallBack.instructionExecutedError(new CertificationQuickException(state, "CarMainKeyUpdate Interaction error!-->" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "Activation InfoSyn  state is = " + state);
            return this;
        }
        byte[] bytes = dkDataCall.carMainKeyUpdateResults(data);
        String s = HexUtil.encodeHexStr(bytes);
        log("解密之后CarMainKeyUpdate----" + s);
        LogUtils.e(TAG, "指令解密之后CarMainKeyUpdate----" + s);
        performCallBack.instructionExecutedSuccessfully(bytes);
        return this;
    }

}
