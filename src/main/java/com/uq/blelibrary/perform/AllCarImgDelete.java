/*
 * Asks the key to delete every car image and checks its reply. request sends the message wrapped
 * by DKDataCall.allCarImgDelete. analytical takes the status from reply bytes 8 and 9 and reports
 * an error if it differs from CodeConfig.UQDKSUCCESS. Otherwise it passes the bytes decoded by
 * allCarImgDeleteResults to the success callback.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;

/**
 * 删除车辆图象
 */
public class AllCarImgDelete extends InteractionPerform {


    @Override
    public byte[] perform(byte[] bytes) {
        // The command is built from the message alone, with no key passed to CommandProxy.
        return CommandProxy.getCommand(bytes);
    }

    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] message, DKDataCall dkDataCall) {
        performCallBack.writePerform(dkDataCall.allCarImgDelete(message));
        return this;
    }

    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "AllCarImgDelete result";
        LogUtils.d(TAG, "--------AllCarImgDelete:" + HexUtil.encodeHexStr(data));
        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {
            performCallBack.instructionExecutedError(new CertificationQuickException(state, "AllCarImgDelete Interaction error!-->" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "Activation InfoSyn  state is = " + state);
            // Returning here means an error reply is never passed to allCarImgDeleteResults.
            return this;
        }
        byte[] bytes = dkDataCall.allCarImgDeleteResults(data);
        String s = HexUtil.encodeHexStr(bytes);
        log("AllCarImgDelete----" + s);
        LogUtils.e(TAG, "指令解密之后AllCarImgDelete----" + s);
        performCallBack.instructionExecutedSuccessfully(bytes);
        return this;
    }


}
