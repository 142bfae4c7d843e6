/*
 * Handles the information-sync reply and decides the next step. After the status check it marks
 * certification successful, then may undo that. A set top bit in byte 12 asks for activation and
 * disconnects. A value of 1 in byte 10 or 11 triggers an RTC command unless the source's RTC flag
 * is set. Otherwise, when byte 13 is 01 and a value is stored for the device, it starts a
 * CertificationStepFast as the next perform.
 */
package com.uq.blelibrary.perform;

import android.text.TextUtils;
import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CommandConfig;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandTypeConfig;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.MMKVUtils;

public class InfoSynPerform extends InteractionPerform {

    @Override
    public InteractionPerform request(PerformCallBack callBack, byte[] cmd, DKDataCall source) {
        callBack.writePerform(source.infoSynPerform(cmd));
        return this;
    }

    @Override
    public InteractionPerform analytical(PerformCallBack callBack, byte[] data, DKDataCall source) {
        TAG = "InfoSynPerform result";


        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {

            callBack.onFailure(new CertificationQuickException(state, "信息同步 is Exception" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "Certification InfoSyn  state is = " + state);
            return this;
        }
        // Set before the activation and RTC checks, which clear it again when they return early.
        certificationSuccess = true;
        String randomTD = MMKVUtils.getParam("VK_TD_" + source.userInfo.getDeviceAddress());
        String fast = HexUtil.encodeHexStr(data).substring(26, 28);
        // Fast mode needs byte 13 equal to 01 and a stored value neither empty nor "none_"; the
        // reply must have at least 14 bytes for this substring.
        isFast = "01".equals(fast) && !TextUtils.isEmpty(randomTD) && !"none_".equals(randomTD);
        log(isFast + "    ----" + "fast:" + fast);
        //车机是否需要激活
        String bits = Integer.toBinaryString((data[12] & 0xFF) + 0x100).substring(1);
        char[] chars = bits.toCharArray();
        LogUtils.d(TAG, "bits：" + bits);
        LogUtils.d(TAG, "chars：" + chars[0] + "   ----   " + chars[1]);
        // 0:正常    1:激活
        boolean activation = '0' != chars[0];
        LogUtils.d(TAG, "activation：" + activation);
        if (activation) {//激活
            callBack.disConnect(false);
            callBack.needToActivate();
            certificationSuccess = false;
            return this;
        }
        //校准位置RTC  0:不需校准。1:需要校准
        int mustRTC = data[10] & 0xFF;
        LogUtils.d(TAG, "mustRTC：" + mustRTC);
        int notMustRTC = data[11] & 0xFF;
        LogUtils.d(TAG, "notMustRTC：" + notMustRTC);
        //发起 RTC 校准
        if (!source.getRtc()&&(mustRTC == 1 || notMustRTC == 1)) {
            callBack.sendCommand(new VkCommandBean(VkCommandTypeConfig.RTC, CommandConfig.RTC));
            certificationSuccess = false;
            return this;
        }
        if (isFast) {
            nextPerform = new CertificationStepFast();
            // The first 12 hex characters of the stored value, six bytes, go to the fast step; its
            // isFast is set only after request returns.
            nextPerform.request(callBack, HexUtil.hexStringToBytes(randomTD.substring(0, 12)), source);
            nextPerform.isFast = true;

        }


        return this;
    }

    @Override
    public boolean isFast() {
        return isFast;
    }

    @Override
    public InteractionPerform getNextPerform() {
        return nextPerform;
    }

    @Override
    public boolean isCertificationSuccess() {
        return certificationSuccess;
    }
}
