/*
 * Parses replies on the channel path; request does nothing here, so all the work is in analytical.
 * analytical takes the first two reply bytes as a type, records a matching command-type code, and
 * has the data call decode the reply. A 16-byte decoded result goes to the callback, with 0x07 or
 * 0x08 in front for the two known types. Any other length is reported as an error that carries the
 * reply's status digits.
 */
package com.uq.blelibrary.perform;

import android.text.TextUtils;

import com.uq.blelibrary.common.VkCommandTypeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;

/**
 * 设备指令交互类
 */
public class ChannelPerform extends InteractionPerform {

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

  public ChannelPerform() {
  }

  @Override
  public InteractionPerform request(PerformCallBack mCallBack, byte[] mResults, DKDataCall mCall) {
    return this;
  }

  /**
   * Holds the last code set by checkType; it starts at -1 and keeps its old value when the prefix
   * matches none of the three types.
   */
  int   type = -1;
  @Override
  public InteractionPerform analytical(PerformCallBack mCallBack, byte[] mResults,
      DKDataCall mCall) {

    TAG = "Channel Perform-----";
    log("result 数据为" + HexUtil.encodeHexStr(mResults));
    String s = HexUtil.encodeHexStr(mResults);
    // Four hex digits are the first two reply bytes.
    String res = s.substring(0, 4);
    checkType(res);
    mCom = mCall.channelResults(mResults);
    log("解密之后channel Results----" + HexUtil.encodeHexStr(mCom));

    if (mCom.length == 16) {

        // This local hides the type field; it holds the same prefix that checkType received.
        String type = s.substring(0, 4);
        log("analytical type 数据为" + type);
      byte[] command = new byte[mCom.length];

        if (!TextUtils.isEmpty(type)) {
            if (type.contains(Call.type_0700)) {
                // Decoded bytes 0–14 shift one place right to make room for the marker, and
                // decoded byte 15 is dropped, so the length stays 16.
                System.arraycopy(mCom, 0, command, 1, mCom.length - 1);
                command[0] = 0x07;

            } else if (type.contains(Call.type_0702)) {
                System.arraycopy(mCom, 0, command, 1, mCom.length - 1);
                command[0] = 0x08;
            } else {
                // Other types pass the decoded bytes through unchanged.
                System.arraycopy(mCom, 0, command, 0, mCom.length);
            }
        }

        /*回调成功*/
      mCallBack.instructionExecutedSuccessfully(command);
    } else {
      // The status is hex digits 16–19 of the raw reply, which are bytes 8–9.
      CertificationQuickException certificationException =
          new CertificationQuickException(HexUtil.encodeHexStr(mResults).substring(16, 20),
              "Commamd Interaction error!");
      mCallBack.instructionExecutedError(certificationException);
    }

    return this;
  }

  /**
   * Uses contains, so a Call type string matches if it appears anywhere inside the four-digit
   * prefix; the checks run in order and the first match wins.
   */
  private int checkType( String sub) {
    log("checkType type :" + sub);
    if (sub.contains(Call.type_0700)) {
      type = VkCommandTypeConfig.CAR_INFO;
    } else if (sub.contains(Call.type_0702)) {
      type = VkCommandTypeConfig.DISCONNECT;
    } else if (sub.contains(Call.type_0901)) {
      type = VkCommandTypeConfig.CALIBRATION_TEST;
    }
    return type;
  }

    public int getType() {
        return type;
    }
}
