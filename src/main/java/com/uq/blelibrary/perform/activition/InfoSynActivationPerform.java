package com.uq.blelibrary.perform.activition;

import com.uq.blelibrary.perform.DKDataCall;
import com.uq.blelibrary.perform.InteractionPerform;
import com.uq.blelibrary.perform.PerformCallBack;

import java.nio.charset.StandardCharsets;

/**
 * 激活：同步信息. The reply carries the VIN after the RTC bytes, the flags, the fast flag and the
 * vehicle's 16-byte random number.
 */
public class InfoSynActivationPerform extends InteractionPerform {

    public InfoSynActivationPerform() {
        TAG = "InfoSynActivationPerform-----";
    }

    @Override
    public InteractionPerform request(PerformCallBack callBack, byte[] data, DKDataCall dkDataCall) {
        callBack.writePerform(dkDataCall.infoSynPerform(data));
        return this;
    }

    @Override
    public InteractionPerform analytical(PerformCallBack callBack, byte[] data, DKDataCall dkDataCall) {
        callBack.writeActivationPerform("1", new String(data, 30, 17, StandardCharsets.US_ASCII));
        new ActivationStepOne().request(callBack, data, dkDataCall);
        return this;
    }
}
