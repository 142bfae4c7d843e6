/*
 * Second certification step: it logs the device reply as hex, has the data call build the next
 * outgoing message from it, and gives that message to the callback to be written.
 */
package com.uq.blelibrary.perform;

import com.uq.blelibrary.utils.HexUtil;

/**
 * 第二步交互类
 */
public class CertificationStepTwo extends InteractionPerform {

  private StringBuilder commandBuffer = new StringBuilder();

  public CertificationStepTwo() {
    TAG = "CertificationStepTwo-----";
  }

  @Override
  public InteractionPerform request(PerformCallBack mCallBack, byte[] mResults, DKDataCall mCall) {
    log("数据为" + HexUtil.encodeHexStr(mResults));
    mCallBack.writePerform(mCall.certificationStepTwo(mResults));
    return this;
  }
}
