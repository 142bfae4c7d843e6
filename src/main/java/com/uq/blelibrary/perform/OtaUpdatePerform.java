/*
 * Runs an OTA update step, using reply type 0x08. It follows the same plan as the version query,
 * with two differences. request takes the header byte from mCom[0], the command stored by the last
 * perform call, not from data, so perform must run first or mCom is null and request throws. A
 * successful reply also goes to dkDataCall.otaUpdateResults before
 * instructionExecutedSuccessfully.
 */
package com.uq.blelibrary.perform;

import android.text.TextUtils;
import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

public class OtaUpdatePerform extends InteractionPerform {

    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "OtaUpdatePerform-----";
        log("数据为" + HexUtil.encodeHexStr(data));
        LogUtils.e(TAG, "InteractionPerform--20220517-"+"数据为" + HexUtil.encodeHexStr(data));
        LogUtils.e(TAG, "InteractionPerform--header--20220517-"+"数据为" + data[0]);
        // This logging call runs getHead too, so SerialNum is read once for the log and once more
        // for the header that is sent.
        LogUtils.e(TAG, "InteractionPerform--header--20220517-"+"数据为" +getHead(data[0]));
        // The header byte comes from the stored command, while data becomes the payload after the
        // header.
        performCallBack.writePerform(dkDataCall.command(getHead(mCom[0]), data));
        return this;
    }

    private byte[] mCom;

    @Override
    public byte[] perform(byte[] com) {
        this.mCom = com;
        return CommandProxy.getCommand(com);
    }

    @Override
    public byte[] perform(byte[] com, byte[] dynamicByte) {
        this.mCom = com;
        LogUtils.e(TAG, "========perform-->dynamicByte : " + HexUtil.encodeHexStr(dynamicByte));
        return CommandProxy.getCommand(com, dynamicByte);
    }

    @Override
    public byte[] perform(byte[] com, byte[] dynamicByte, byte[] partition) {
        this.mCom = com;
        return CommandProxyPartition.getCommand(com, dynamicByte, partition);
    }

    private final String STATE_ERRO = "60";
    private final String COMMAND_TYPE = "08";
    /**
     * This is null until the first 0x08 reply, so an earlier reply of another type reports
     * writeCommandError(null).
     */
    private String commandResultsState;

    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "OtaUpdatePerform-----";
        String checkDataHeader = HexUtil.encodeHexStr(data);
        LogUtils.e(TAG, "------result 数据为" + HexUtil.encodeHexStr(data));
        String replyType = checkDataHeader.substring(0, 2);
        if (COMMAND_TYPE.equals(replyType)) {
            // The status is bytes 8 and 9 of the reply. Replies not of type 0x08 keep the last
            // stored status.
            String response = checkDataHeader.substring(16, 20);
            if (!CodeConfig.UQDKSUCCESS.equals(response)) {
                performCallBack.writeCommandError(response);
                Log.e(TAG, "result 数据为" + HexUtil.encodeHexStr(data));
            } else {
                performCallBack.writeCommandSucceed(mCom);
            }
            commandResultsState = response;
        }

        // A failing 0x08 reply has reached writeCommandError above, so only other replies are
        // reported here.
        if (!TextUtils.equals(commandResultsState, CodeConfig.UQDKSUCCESS)) {
            if (!COMMAND_TYPE.equals(replyType)) performCallBack.writeCommandError(commandResultsState);
        } else {
            // Both calls get the raw reply, not the stored command.
            dkDataCall.otaUpdateResults(data);
            performCallBack.instructionExecutedSuccessfully(data);
        }
        return this;
    }

    protected StringBuilder head = new StringBuilder();
    String channel;

    /**
     * Builds the same layout as the version query header, but it starts with "08": "08", headInfo,
     * "01", "00", the two-byte serial, then "a0".
     */
    private String getHead(byte headInfo) {
        log("getHead----"+headInfo);
        head.delete(0, head.length());
        boolean big10 = headInfo > 10;
        log("big10----" + big10);

        channel = "0";
        if (big10) channel = "";
        int num = SerialNum.INSTANCE.getInstance().getNum();
        head.append("08").append(HexUtil.encodeHexStr(HexUtil.intTo1LengthByteArray(headInfo))).append("01").append("00").append(HexUtil.encodeHexStr(HexUtil.intTo2LengthByteArray(num))).append("a0");
        return head.toString();
    }

}
