/*
 * Runs the NFC step. request writes the frame built by dkDataCall.nfcStep. analytical checks the
 * status in bytes 8 and 9 of the reply against CodeConfig.UQDKSUCCESS. On a match it decodes the
 * reply with nfcResults and passes on everything except the last 16 bytes; otherwise it reports
 * onFailure and stops.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;

public class NFCPerform extends InteractionPerform {
    /**
     * 建立 NFC
     */
    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        performCallBack.writePerform(dkDataCall.nfcStep(data));
        return this;
    }


    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "NFCPerform result";
        LogUtils.d(TAG, "--------NFCPerform:" + HexUtil.encodeHexStr(data));
        // Hex characters 16 to 20 are bytes 8 and 9. A reply shorter than 10 bytes makes substring
        // throw.
        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {
            performCallBack.onFailure(new CertificationQuickException(state, "NFC Interaction error!-->" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "NFC Perform  state is = " + state);
            return this;
        }
        byte[] results = dkDataCall.nfcResults(data);
        mCom = results;
        // The last 16 decoded bytes are dropped, so a 48-byte result yields 32 bytes. A result
        // shorter than 16 bytes gives a negative size and throws. mCom keeps the full array, but
        // only for the log line.
        byte[] finalBytes = new byte[results.length - 16];
        System.arraycopy(results, 0, finalBytes, 0, results.length - 16);
        log("解密之后NFC Results----" + HexUtil.encodeHexStr(mCom));
        performCallBack.instructionExecutedSuccessfully(finalBytes);

        return this;
    }

    private byte[] mCom;

    @Override
    public byte[] perform(byte[] com) {
        return CommandProxy.getCommand(com);
    }


}
