/*
 * Third and last activation step. request writes the frame built by DKDataCall.activationStepThr.
 * On the reply, analytical sets certificationSuccess and reports "9000" with the VIN from the
 * reply's bytes 10 onward. Unlike the earlier steps, it starts no further step.
 */
package com.uq.blelibrary.perform.activition;

import com.uq.blelibrary.perform.DKDataCall;
import com.uq.blelibrary.perform.InteractionPerform;
import com.uq.blelibrary.perform.PerformCallBack;

/**
 * 激活第三步: confirms the key id. Its reply ends the activation.
 */
public class ActivationStepThr extends InteractionPerform {

    public ActivationStepThr() {
        TAG = "ActivationStepThr-----";
    }

    @Override
    public InteractionPerform request(PerformCallBack callBack, byte[] data, DKDataCall dkDataCall) {
        callBack.writePerform(dkDataCall.activationStepThr(data));
        return this;
    }

    @Override
    public InteractionPerform analytical(PerformCallBack callBack, byte[] data, DKDataCall dkDataCall) {
        certificationSuccess = true;
        callBack.writeActivationPerform("9000", ActivationStepOne.vin(data));
        return this;
    }
}
