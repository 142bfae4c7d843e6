/*
 * Second activation step. request writes the frame built by DKDataCall.activationStepTwo. On the
 * reply, analytical reports stage "2" with the VIN read by ActivationStepOne.vin. It then at once
 * sends the request of a new ActivationStepThr, which carries the flow to its end.
 */
package com.uq.blelibrary.perform.activition;

import com.uq.blelibrary.perform.DKDataCall;
import com.uq.blelibrary.perform.InteractionPerform;
import com.uq.blelibrary.perform.PerformCallBack;

/**
 * 激活第二步: hands the vehicle the key information.
 */
public class ActivationStepTwo extends InteractionPerform {

    public ActivationStepTwo() {
        TAG = "ActivationStepTwo-----";
    }

    @Override
    public InteractionPerform request(PerformCallBack callBack, byte[] data, DKDataCall dkDataCall) {
        callBack.writePerform(dkDataCall.activationStepTwo(data));
        return this;
    }

    @Override
    public InteractionPerform analytical(PerformCallBack callBack, byte[] data, DKDataCall dkDataCall) {
        callBack.writeActivationPerform("2", ActivationStepOne.vin(data));
        new ActivationStepThr().request(callBack, data, dkDataCall);
        return this;
    }
}
