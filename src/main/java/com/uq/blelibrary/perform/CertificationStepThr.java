/*
 * Third certification step: it logs the device reply as hex, has the data call build the next
 * outgoing message from it, and gives that message to the callback to be written.
 */
package com.uq.blelibrary.perform;

import com.uq.blelibrary.utils.HexUtil;

/**
 * 第三步交互类
 */
public class CertificationStepThr extends InteractionPerform {

  private StringBuilder commandBuffer = new StringBuilder();

  public CertificationStepThr() {
    TAG = "CertificationStepThr-----";
  }

  @Override
  public InteractionPerform request(PerformCallBack mCallBack, byte[] mResults, DKDataCall mCall) {
    log("第三步-----数据为：" + HexUtil.encodeHexStr(mResults));
    mCallBack.writePerform(mCall.certificationStepThr(mResults));
    return this;
  }
}
