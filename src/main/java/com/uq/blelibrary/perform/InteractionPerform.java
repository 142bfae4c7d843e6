/*
 * Base class for one step of a device exchange over BLE. A caller runs request to write a framed
 * command through a PerformCallBack, with the frame built by a DKDataCall. It then hands the
 * device reply to analytical, which the base class leaves as a no-op returning this. The perform
 * overloads turn a caller's command into bytes; the base versions all return an empty array, so a
 * subclass must override each variant it is called with. checkNum reads the serial number of a hex
 * reply and keeps the last accepted one in currentNum, so one instance must see its replies in
 * order.
 */
package com.uq.blelibrary.perform;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.modle.UserInfo;
import com.uq.blelibrary.utils.HexUtil;

public abstract class InteractionPerform {

    protected boolean certificationSuccess;
    public UserInfo userInfo;
    public InteractionPerform nextPerform;
    protected int index;
    protected boolean isFast;
    protected boolean rtc;
    protected String TAG = "InteractionPerform-----";

    public boolean isCertificationSuccess() {
        return certificationSuccess;
    }

    /**
     * Each subclass shown writes exactly one frame through writePerform and returns itself.
     */
    public abstract InteractionPerform request(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall);

    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        return this;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public InteractionPerform getNextPerform() {
        return nextPerform;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFast() {
        return isFast;
    }

    public void setFast(boolean fast) {
        isFast = fast;
    }

    public boolean getRtc() {
        return this.rtc;
    }

    public void setRtc(boolean rtc) {
        this.rtc = rtc;
    }

    protected void log(String s) {
        LogUtils.i(TAG, s);
    }


    public byte[] perform(byte[] data) {
        return new byte[0];
    }

    public byte[] perform(byte[] data, int commandType) {
        return new byte[0];
    }

    public byte[] perform(byte[] data, byte[] threeByte) {
        return new byte[0];
    }

    public byte[] perform(byte[] data, byte[] threeByte, byte[] partition) {
        return new byte[0];
    }

    private int currentNum;

    /**
     * str is the reply as a hex string and must hold at least 12 characters. A true result means
     * the reply was rejected and the connection was told to drop.
     */
    public boolean checkNum(PerformCallBack callBack, String str, DKDataCall dkDataCall) {
        String type = str.substring(0, 4);
        // The match is on any substring of the first four hex characters, so "1090" counts as well
        // as "0900". Such replies skip the check and leave currentNum untouched.
        if (type.contains("09")) {
            return false;
        }
        // Hex characters 8 to 12 are bytes 4 and 5 of the reply, which are read as the serial
        // number.
        byte[] head = HexUtil.hexStringToBytes(str.substring(8, 12));
        int snum = HexUtil.byteArray2LToInt(head);
        LogUtils.d(TAG, "checkNum------Serial num------- " + snum);
        // Only positive numbers are checked. With currentNum 5, a reply of 15 passes and one of 16
        // fails, because the jump of 11 exceeds 10. A lower number always passes, and 0 is stored
        // without any check.
        if (snum > 0)
            if (snum - currentNum > 10 || snum>=65535) {
                callBack.disConnect(true);
                callBack.onFailure(new VKException("200a", "Serial num erro..."));
                // After an error the counter restarts at 1, so the next reply is measured from 1.
                currentNum = 1;
                return true;
            }
        currentNum = snum;
        return false;
    }


}
