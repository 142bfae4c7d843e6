/*
 * Performs quick certification with the key. request builds a header that holds the current serial
 * number and passes it, with the caller's info, to DKDataCall.certificationFast. analytical checks
 * the reply status. When the decoded result is 16 bytes, it sets certificationSuccess, which
 * isCertificationSuccess returns, and calls certificationPerformFastSucceed.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

/**
 * 快速认证
 */
public class CertificationStepFast extends InteractionPerform {

    public CertificationStepFast() {
        TAG = "CertificationStepFast-----";
    }

    @Override
    public InteractionPerform request(PerformCallBack pc, byte[] info, DKDataCall mDKCall) {

        log("数据为" + HexUtil.encodeHexStr(info));
        pc.writePerform(mDKCall.certificationFast(getHead(), info));
        return this;
    }

    /**
     * @param pc   请求返回的回调函数
     * @param data
     * @param dk   要操作的指定钥匙
     * @return
     */
    @Override
    public InteractionPerform analytical(PerformCallBack pc, byte[] data, DKDataCall dk) {
        log("result 数据为" + HexUtil.encodeHexStr(data));
        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {
            // A bad status goes to onFailure, and certificationSuccess is left unchanged.
            pc.onFailure(new CertificationQuickException(state, "轻认证 is Exception" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "Certification Exception  state is = " + state);
            return this;
        }
        byte[] b = dk.certificationFastResults(data);
        // Any other length calls no callback and leaves certificationSuccess as it was.
        if (b.length == 16) { //校验通过
            certificationSuccess = true;
            pc.certificationPerformFastSucceed(b);
        }
        return this;
    }

    /**
     * 凭证头中多少包，包计数
     *
     * @return str
     */
    private String getHead() {

        // head is a reused field, so it is emptied before each build.
        head.delete(0, head.length());
        int num = SerialNum.INSTANCE.getInstance().getNum();
        head.append("0303");
        head.append("01");
        head.append("00");//逻辑通道
        byte[] cmd = HexUtil.intTo2LengthByteArray(num);
        // The header is "0303", "01", "00" (the logical channel), the hex serial number, then
        // "a0".
        head.append(HexUtil.encodeHexStr(cmd));
        head.append("a0");
        return head.toString();
    }

    protected StringBuilder head = new StringBuilder();
    private StringBuilder commandBuffer = new StringBuilder();

    @Override
    public boolean isCertificationSuccess() {
        return certificationSuccess;
    }

    @Override
    public boolean isFast() {
        return isFast;
    }
}
