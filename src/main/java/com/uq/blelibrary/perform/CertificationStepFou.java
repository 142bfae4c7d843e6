/*
 * Handles the fourth certification reply. It reads a status from the hex form of the reply and
 * fails through the callback unless that status is success or the whitelist code. Otherwise the
 * data call processes the reply, and success is reported only when that produces 16 bytes.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;

/**
 * 第四步交互类
 */
public class CertificationStepFou extends InteractionPerform {

  public CertificationStepFou() {
    TAG = "CertificationStepFou-----";
  }

  @Override
  public InteractionPerform request(PerformCallBack mCallBack, byte[] mResults, DKDataCall mCall) {
    log("第四步---数据为: " + HexUtil.encodeHexStr(mResults));
    String s = HexUtil.encodeHexStr(mResults);

    /*获取结束标志*/
    String state = s.substring(16, 20);
    // The status is hex digits 16–19, which are bytes 8–9 of the reply. The whitelist code is
    // accepted along with success and is later passed on as the boolean flag of
    // certificationPerformSucceed.
    if (!CodeConfig.UQDKSUCCESS.equals(state) && !CodeConfig.UQDKAP_USER_NOT_IN_WHITELIST_ERROR.equals(state)) {
      CertificationQuickException certificationException =
          new CertificationQuickException(state, "重认证 is Exception" + HexUtil.encodeHexStr(mResults));
      mCallBack.onFailure(certificationException);
      Log.e("VK", "Certification Exception  state is = " + state);
      return this;
    }

    byte[] stepFou = mCall.certificationStepFou(mResults);
    // Any other length returns without a callback, and certificationSuccess keeps its earlier
    // value.
    if (stepFou.length == 16) {
      certificationSuccess = true;
      mCallBack.certificationPerformSucceed(CodeConfig.UQDKAP_USER_NOT_IN_WHITELIST_ERROR.equals(state), stepFou);
    }
    return this;
  }

  @Override
  public boolean isCertificationSuccess() {
    return certificationSuccess;
  }
}
