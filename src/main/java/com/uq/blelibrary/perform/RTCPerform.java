/*
 * Runs the RTC step. request writes the frame from dkDataCall.rtcStep. analytical performs no
 * status check and always reports success: it passes on the bytes after a 10-byte header, or an
 * empty array when the reply is not longer than that.
 */
package com.uq.blelibrary.perform;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.utils.HexUtil;

public class RTCPerform extends InteractionPerform {

    /**
     * 建立 rtc
     */
    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        performCallBack.writePerform(dkDataCall.rtcStep(data));

        return this;
    }


    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "RTCPerform result";
        LogUtils.d(TAG, "--------RTCPerform:" + HexUtil.encodeHexStr(data));
        String result = HexUtil.encodeHexStr(data);
        // A 14-byte reply gives 28 hex characters, and substring(20) leaves 8 of them, which are
        // the last 4 bytes. A reply of 10 bytes or fewer takes the else branch.
        if (result.length() > 20) {
            byte[] results = HexUtil.hexStringToBytes(result.substring(20));
            performCallBack.instructionExecutedSuccessfully(results);
        } else {
            performCallBack.instructionExecutedSuccessfully(new byte[0]);
            // rtc is set only on a short reply, and nothing here resets it, so once true it stays
            // true for this instance.
            rtc = true;
        }

        return this;
    }


    @Override
    public byte[] perform(byte[] com) {
        return CommandProxy.getCommand(com);
    }

    @Override
    public boolean getRtc() {
        return this.rtc;
    }


}
