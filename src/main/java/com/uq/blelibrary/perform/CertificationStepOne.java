/*
 * Passes the first certification reply to the data call and gives the resulting bytes to the
 * callback to be written.
 */
package com.uq.blelibrary.perform;

/**
 * 第一步交互类
 */
public class CertificationStepOne extends InteractionPerform {

  public CertificationStepOne() {
    TAG = "CertificationStepOne-----";
  }

  @Override
  public InteractionPerform request(PerformCallBack mCallBack, byte[] mResults, DKDataCall mCall) {
    mCallBack.writePerform(mCall.certificationStepOne(mResults));
    return this;
  }
}
