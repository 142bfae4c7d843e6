package com.uq.blelibrary.perform.activition;

import com.uq.blelibrary.perform.DKDataCall;
import com.uq.blelibrary.perform.InteractionPerform;
import com.uq.blelibrary.perform.PerformCallBack;

import java.nio.charset.StandardCharsets;

/**
 * 激活第一步: hands the vehicle its key under the activation key. Its reply carries the VIN.
 */
public class ActivationStepOne extends InteractionPerform {

    public ActivationStepOne() {
        TAG = "ActivationStepOne-----";
    }

    @Override
    public InteractionPerform request(PerformCallBack callBack, byte[] data, DKDataCall dkDataCall) {
        callBack.writePerform(dkDataCall.activationStepOne(data));
        return this;
    }

    @Override
    public InteractionPerform analytical(PerformCallBack callBack, byte[] data, DKDataCall dkDataCall) {
        callBack.writeActivationPerform("2", vin(data));
        new ActivationStepTwo().request(callBack, data, dkDataCall);
        return this;
    }

    /**
     * The VIN of a step's reply: its payload, from byte 10 on.
     */
    static String vin(byte[] data) {
        return new String(data, 10, data.length - 10, StandardCharsets.US_ASCII);
    }
}
