/*
 * Sends device commands and reads their replies in two stages. perform builds the plain command
 * through CommandProxy or CommandProxyPartition and remembers it. request builds a hex header from
 * the first result byte and a serial number, then has the data call wrap the payload for writing.
 * analytical treats a reply starting with 0x04 as the write acknowledgement and stores its status.
 * Any other reply is the execution result, which is decoded only if the stored status was success,
 * so the acknowledgement must arrive before the result.
 */
package com.uq.blelibrary.perform;

import android.text.TextUtils;
import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

/**
 * 设备指令交互类
 */
public class CommamdPerform extends InteractionPerform {

  /**
   * 头的组装
   */
  protected StringBuilder head = new StringBuilder();
  /**
   * 指令结果状态
   */
  private String commandResultsState;
  private final String STATE_ERRO = "60";
  private final String COMMAND_TYPE = "04";
  private byte[] mCom;

  public CommamdPerform() {
  }

  @Override
  public InteractionPerform request(PerformCallBack mCallBack, byte[] mResults, DKDataCall mCall) {
    TAG = "CommamdPerform-----";
    log("数据为" + HexUtil.encodeHexStr(mResults));
    LogUtils.e(TAG,"InteractionPerform--20220517-数据为" + HexUtil.encodeHexStr(mResults));
    LogUtils.e(TAG,"InteractionPerform--header--20220517-数据为" + getHead(mResults[0]));
    // The header from getHead is the first argument to command, and its first byte is taken from
    // the payload's own first byte.
    mCallBack.writePerform(mCall.command(getHead(mResults[0]), mResults));
    return this;
  }

  /**
   * 组装指令
   */
  @Override
  public byte[] perform(byte[] com) {
    // Kept so that analytical can return this exact command through writeCommandSucceed when the
    // acknowledgement arrives.
    this.mCom = com;
      return CommandProxy.getCommand(com);
  }

    /**
     * 组装指令
     */
    @Override
    public byte[] perform(byte[] com, byte[] deviceVersion) {
        this.mCom = com;
        LogUtils.e("CommamdPerform","========perform-->com : "+new String(com));
        return CommandProxy.getCommand(com, deviceVersion);
    }

    /**
     * Passes both version arrays to CommandProxyPartition rather than CommandProxy.
     */
    @Override
    public byte[] perform(byte[] com, byte[] deviceVersion, byte[] fileVersion) {
        this.mCom = com;
        return CommandProxyPartition.getCommand(com, deviceVersion, fileVersion);
    }

  @Override
  public InteractionPerform analytical(PerformCallBack mCallBack, byte[] mResults,
      DKDataCall mCall) {
    TAG = "CommamdPerform-----";
    log("result 数据为" + HexUtil.encodeHexStr(mResults));
    LogUtils.e(TAG,"------result 数据为" + HexUtil.encodeHexStr(mResults));
    String s = HexUtil.encodeHexStr(mResults);
    // Two hex digits are the first reply byte; "04" is the same type prefix that getHead puts at
    // the start of outgoing headers.
    String res = s.substring(0, 2);
    if (COMMAND_TYPE.equals(res)) {
      /*获取结束标志*/
      String state = s.substring(16, 20);
      if (CodeConfig.UQDKSUCCESS.equals(state)) {
        mCallBack.writeCommandSucceed(mCom);
      } else {
        mCallBack.writeCommandError(state);
        Log.e(TAG, "result 数据为" + HexUtil.encodeHexStr(mResults));
      }
      commandResultsState = state;
    } else {
      // Before any acknowledgement, commandResultsState is null, so a result reply goes to
      // writeCommandError with a null state.
      if (TextUtils.equals(commandResultsState, CodeConfig.UQDKSUCCESS)) {
        mCallBack.instructionExecutedSuccessfully(mCall.commandResults(mResults));
      } else {
        mCallBack.writeCommandError(commandResultsState);
      }
    }
    return this;
  }

  /*获取头*/
  String channel;

  /**
   * Builds the header string in this order: "04", the header byte, "01", "00", the encoded serial
   * number from SerialNum, and "a0".
   */
  private String getHead(byte header) {
    // The head builder is a field reused on every call, so it must be emptied first.
    head.delete(0, head.length());
      boolean b10 = header > 10;
      log("big10----" + b10);

    channel = "0";
    if (b10) {
      channel = "";
    }
    /*获取序号*/
    int num = SerialNum.INSTANCE.getInstance().getNum();
      head.append(COMMAND_TYPE).append(HexUtil.encodeHexStr(HexUtil.intTo1LengthByteArray(header)))
            .append("01").append("00").append(HexUtil.encodeHexStr(HexUtil.intTo2LengthByteArray(num)))
          .append("a0");
    return head.toString();
  }
}
