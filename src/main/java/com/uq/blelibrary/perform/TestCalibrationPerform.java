/*
 * Runs the device calibration test step. It writes the frame from dkDataCall.testCalibrationStep
 * and checks bytes 8 and 9 of the reply against CodeConfig.UQDKSUCCESS. A mismatch goes to
 * onFailure as a CertificationQuickException; a match forwards the reply.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;

/*
 *设备校准
 */
public class TestCalibrationPerform extends InteractionPerform {
    protected final StringBuilder commandBuffer = new StringBuilder();

    /**
     * 建立测试校准
     */
    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        performCallBack.writePerform(dkDataCall.testCalibrationStep(data));

        return this;
    }


    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "CalibrationPerform result";
        LogUtils.d(TAG, "--------CalibrationPerform:" + HexUtil.encodeHexStr(data));
        // A reply shorter than 10 bytes makes substring throw before any callback runs.
        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {
            performCallBack.onFailure(new CertificationQuickException(state, "Test Calibration Interaction error!-->" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "Test Calibration Perform state is = " + state);
            return this;
        }
        // The raw reply is forwarded as it is, with no decoding step as in the NFC and whitelist
        // steps.
        performCallBack.instructionExecutedSuccessfully(data);

        return this;
    }


    @Override
    public byte[] perform(byte[] com) {
        return CommandProxy.getCommand(com);
    }

}
