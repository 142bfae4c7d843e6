/*
 * Runs an OTA version query, using reply type 0x01. A caller first calls a perform overload, which
 * stores the command in mCom and returns its bytes from CommandProxy or CommandProxyPartition.
 * request then sends data behind a header from getHead. analytical reads the status of each 0x01
 * reply: it reports writeCommandError with the code, or writeCommandSucceed with the stored mCom,
 * so perform must come first for that call to carry the command. The status is kept in
 * commandResultsState, and any later reply that is not type 0x01 is judged by that stored status.
 */
package com.uq.blelibrary.perform;

import android.text.TextUtils;
import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

public class OtaQueryVersionPerform extends InteractionPerform {

    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "OtaQueryVersionPerform-----";
        log("数据为" + HexUtil.encodeHexStr(data));
        LogUtils.e(TAG, "InteractionPerform--20220517-"+"数据为" + HexUtil.encodeHexStr(data));
        LogUtils.e(TAG, "InteractionPerform--header--20220517-"+"数据为" +getHead(data[0]));
        // The first byte of data sets the header's second byte, so data must not be empty.
        performCallBack.writePerform(dkDataCall.command(getHead(data[0]), data));
        return this;
    }

    private byte[] mCom;

    @Override
    public byte[] perform(byte[] com) {
        this.mCom = com;
        return CommandProxy.getCommand(com);
    }

    @Override
    public byte[] perform(byte[] com, byte[] threeByteInfo) {
        this.mCom = com;
        LogUtils.e(TAG, "========perform-->com : " + new String(com));
        return CommandProxy.getCommand(com, threeByteInfo);
    }

    @Override
    public byte[] perform(byte[] com, byte[] threeByteInfo, byte[] partition) {
        this.mCom = com;
        return CommandProxyPartition.getCommand(com, threeByteInfo, partition);
    }

    private final String STATE_ERRO = "60";
    private final String COMMAND_TYPE = "01";
    /**
     * This stays null until the first 0x01 reply. Since null never equals the success code, any
     * earlier reply of another type goes to writeCommandError(null).
     */
    private String commandResultsState;

    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "OtaQueryVersionPerform-----";
        log("result 数据为" + HexUtil.encodeHexStr(data));
        LogUtils.e(TAG, "------result 数据为" + HexUtil.encodeHexStr(data));
        LogUtils.e(TAG, "-OtaQueryVersionPerform-----result 数据为" + HexUtil.encodeHexStr(data));
        String checkDataHeader = HexUtil.encodeHexStr(data);
        String replyType = checkDataHeader.substring(0, 2);

        // Only replies whose first byte is 0x01 update the stored status.
        if (COMMAND_TYPE.equals(replyType)) {
            // The status is bytes 8 and 9 of the reply, as four hex characters.
            String response = checkDataHeader.substring(16, 20);
            if (!CodeConfig.UQDKSUCCESS.equals(response)) {
                performCallBack.writeCommandError(response);
                Log.e(TAG, "result 数据为" + HexUtil.encodeHexStr(data));
            } else {
                performCallBack.writeCommandSucceed(mCom);
            }
            commandResultsState = response;
        }

        // A failing 0x01 reply has reached writeCommandError above. A passing one reaches both
        // writeCommandSucceed and instructionExecutedSuccessfully.
        if (!TextUtils.equals(commandResultsState, CodeConfig.UQDKSUCCESS)) {
            if (!COMMAND_TYPE.equals(replyType)) performCallBack.writeCommandError(commandResultsState);
        } else {
            performCallBack.instructionExecutedSuccessfully(data);
        }
        return this;
    }

    protected StringBuilder head = new StringBuilder();
    String channel;

    /**
     * Builds the header as hex: "01", the byte headInfo, "01", "00", the serial from SerialNum as
     * a two-byte array, then "a0". The shared head buffer is cleared first, so each call returns
     * only its own header.
     */
    private String getHead(byte headInfo) {
        head.delete(0, head.length());
        boolean big10 = headInfo > 10;
        log("big10----" + big10);

        channel = "0";
        if (big10) channel = "";
        // The serial is read afresh on each call, so each header carries the value current at that
        // moment.
        int num = SerialNum.INSTANCE.getInstance().getNum();
        head.append("01").append(HexUtil.encodeHexStr(HexUtil.intTo1LengthByteArray(headInfo))).append("01").append("00").append(HexUtil.encodeHexStr(HexUtil.intTo2LengthByteArray(num))).append("a0");
        return head.toString();
    }

}
