/*
 * Builds plaintext command frames for the device from a one-byte command code. Most fixed commands
 * produce a 16-byte frame: a sub-code byte, the two serial bytes from SerialNum, 0x80, then zeros.
 * The two-argument overload adds commands that carry caller data; checkByte or
 * checkByteWithoutHeader lays these out and pads them with zeros to a multiple of 16.
 * CALIBRATION_TEST flips a static flag, so successive calls alternate between on and off. A serial
 * number is drawn whenever the input is a single byte, even if the code turns out to be unknown.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CommandCode;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class CommandProxy {
  private static final String TAG = "com.uq.blelibrary.perform.CommandProxy";
  /**
   * commandList is a static field and is replaced on every checkByte or checkByteWithoutHeader call.
   */
  private static ArrayList<Byte> commandList;
  /**
   * Shared by both getCommand overloads and every caller, so a toggle made through one overload
   * changes what the other returns next.
   */
  static boolean test_open = false;
  private static byte[] STOP_ENGINE_ARRAY = new byte[]{};

  /**
   * Handles codes that need no caller data; every return is a newly built array.
   */
  public static byte[] getCommand(byte[] car) {

    // Null or multi-byte input comes back as it is, with no serial number drawn, so a ready-made
    // frame passes straight through.
    if (car == null || car.length != 1) {
      return car;
    }
    // 序号（2）
    int num = SerialNum.INSTANCE.getInstance().getNum();
    /*转换序列号 类型为字节数组*/
    byte[] uNum = HexUtil.intTo2LengthByteArray(num);
    // The first byte is a sub-code chosen per command; several codes share one, for example
    // CALIBRATION and WHITE_LIST_ADD both start with 0 here.
    switch (car[0]) {
      case CommandCode.FIND_CAR:
        return new byte[]{2, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      // The frame is 64 bytes, four 16-byte blocks: 48 fixed bytes, the two serial bytes, 0x80,
      // then 13 zeros.
      case CommandCode.CAR_MAIN_KEY_UPDATE:
        return new byte[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
            0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19,
            0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
            0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47,
            uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
      case CommandCode.WELCOME:
        return new byte[]{4, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.AUTO_LOCK_OPEN:
        return new byte[]{5, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.AUTO_LOCK_CLOSE:
        return new byte[]{6, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.CALIBRATION:
        return new byte[]{0, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.CALIBRATION_TEST:
        // 每次调用交替开关
        if (!test_open) {
          test_open = true;
          return new byte[]{1, uNum[0], uNum[1]};
        } else {
          test_open = false;
          return new byte[]{0, uNum[0], uNum[1]};
        }
      case CommandCode.WHITE_LIST_ADD:
        return new byte[]{0, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.WHITE_LIST_QUEY:
        return new byte[]{3, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      // WHITE_LIST_DELETE and RTC return an empty array, the same result as an unknown code.
      case CommandCode.WHITE_LIST_DELETE:
        return new byte[0];
      case CommandCode.RTC:
        return new byte[0];
      case CommandCode.NFC:
        return new byte[]{6, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.NFC_LIST_QUEY:
        return new byte[]{7, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.NFC_LIST_DELETE:
        return new byte[]{8, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.NFC_NFC_FILL:
        return new byte[]{5, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      // There is no sub-code byte here: the frame starts with the serial bytes and 0x80, and 13
      // zeros fill it to 16.
      case CommandCode.ALL_CAR_IMG_DELETE:
        return new byte[]{uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Unknown codes log a warning and fall through to the empty array below.
        default: {
          Log.w("VK", "No Command <<<---------");
          break;
        }
    }
    return new byte[0];
  }

  /**
   * Frames codes that carry caller data as well as fixed ones. dynamicCmd is only read by the OTA,
   * CAR_IMG_ADD and control codes, and it must be non-null for those codes.
   */
  public static byte[] getCommand(byte[] car, byte[] dynamicCmd) {
    LogUtils.d(TAG, "dynamicCmd ==获取===>getCommand： " + Arrays.toString(dynamicCmd));
    if (car == null || car.length != 1) {
      return car;
    }
    // 序号（2）
    byte[] uNum = HexUtil.intTo2LengthByteArray(SerialNum.INSTANCE.getInstance().getNum());
    LogUtils.d(TAG, "getCommand--20221221---num: " + uNum);
    LogUtils.d(TAG, "getCommand-----car[0]: " + car[0]);
    switch (car[0]) {
      // The three OTA codes send dynamicCmd with no code byte in front. For example, 5 data bytes
      // plus 2 serial bytes plus 0x80 make 8 bytes, which are padded to 16.
      case CommandCode.OPEN_OTA_UPDATE:
        LogUtils.d(TAG, "case-OPEN_OTA_UPDATE--: ");
        return checkByteWithoutHeader(dynamicCmd, uNum);
      case CommandCode.DOWNLOAD_OTA_DATA:
        LogUtils.d(TAG, "case-DOWNLOAD_OTA_DATA--: ");
        return checkByteWithoutHeader(dynamicCmd, uNum);
      case CommandCode.CHECK_OTA_DATA:
        LogUtils.d(TAG, "case-CHECK_OTA_DATA--: ");
        return checkByteWithoutHeader(dynamicCmd, uNum);
      case CommandCode.WELCOME:
        return new byte[]{4, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.AUTO_LOCK_OPEN:
        return new byte[]{5, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.AUTO_LOCK_CLOSE:
        return new byte[]{6, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.QUERY_VERSION:
        LogUtils.d(TAG, "case-QUERY_VERSION--num[0]: " + uNum[0]);
        LogUtils.d(TAG, "case-QUERY_VERSION--num[1]: " + uNum[1]);
        return new byte[]{1, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.CAR_IMG_ADD:
        // checkByte leaves out 0x66, so this gives the same bytes as checkByteWithoutHeader.
        return checkByte(CommandCode.CAR_IMG_ADD, dynamicCmd, uNum);
      case CommandCode.CALIBRATION:
        return new byte[]{0, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.CALIBRATION_TEST:
        // 每次调用交替开关
        if (!test_open) {
          test_open = true;
          return new byte[]{1, uNum[0], uNum[1]};
        } else {
          test_open = false;
          return new byte[]{0, uNum[0], uNum[1]};
        }
      // The code byte itself is placed before the dynamic bytes.
      case CommandCode.COLOR_CONTROL:
        // Example: COLOR_CONTROL with 3 data bytes gives code + 3 + 2 serial bytes + 0x80 = 7
        // bytes, padded with 9 zeros to 16. With 13 data bytes the total is 17, which is padded to
        // 32.
        return checkByte(CommandCode.COLOR_CONTROL, dynamicCmd, uNum);
      case CommandCode.BRIGHT_CONTROL:
        return checkByte(CommandCode.BRIGHT_CONTROL, dynamicCmd, uNum);
      case CommandCode.SPEED_CONTROL:
        return checkByte(CommandCode.SPEED_CONTROL, dynamicCmd, uNum);
      case CommandCode.MODE_CONTROL:
        return checkByte(CommandCode.MODE_CONTROL, dynamicCmd, uNum);
      case CommandCode.IMG_CONTROL:
        return checkByte(CommandCode.IMG_CONTROL, dynamicCmd, uNum);
      case CommandCode.MODEL_CONTROL:
        return checkByte(CommandCode.MODEL_CONTROL, dynamicCmd, uNum);
      case CommandCode.WHITE_LIST_ADD:
        return new byte[]{2, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.WHITE_LIST_QUEY:
        return new byte[]{3, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.WHITE_LIST_DELETE:
        return new byte[0];
      case CommandCode.RTC:
        return new byte[0];
      case CommandCode.NFC:
        return new byte[]{6, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.NFC_LIST_QUEY:
        return new byte[]{7, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.NFC_LIST_DELETE:
        return new byte[]{8, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      case CommandCode.NFC_NFC_FILL:
        return new byte[]{5, uNum[0], uNum[1], ((byte) 0x80), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        default: {
          Log.w("VK", "No Command <<<---------");
          break;
        }
    }
    return new byte[0];
  }

  /**
   * 动态数据 + 序号 + 0x80，补零到16的倍数
   */
  private static byte[] checkByteWithoutHeader(byte[] dynamicCmd, byte[] uNum) {
    // Replaces the shared static list on each call, so the result holds only this call's bytes;
    // the list keeps them until the next build.
    commandList = new ArrayList<>();
    LogUtils.d("CMD", "-----cmdByteSize1 ====> :" + commandList.size());
    LogUtils.d("CMD", "-----dynamicByte ====> :" + HexUtil.encodeHexStr(dynamicCmd));
    for (int i = 0; i < dynamicCmd.length; i++) {
      commandList.add(dynamicCmd[i]);
    }
    LogUtils.d("CMD", "-----cmdByteSize3 ====> :" + commandList.size());
    commandList.add(uNum[0]);
    LogUtils.d("CMD", "-----cmdByteSize4 ====> :" + commandList.size());
    commandList.add(uNum[1]);
    commandList.add((byte) 0x80);
    LogUtils.d("CMD", "-----cmdByteSize5 ====> :" + commandList.size());
    // Pads with zeros until the length is a multiple of 16; a length that already is one, such as
    // 16, gets no extra block.
    while (commandList.size() % 16 != 0) {
      commandList.add((byte) 0);
    }
    LogUtils.d("CMD", "-----cmdByteSize5 ====> :" + commandList.size());
    // Copies the boxed list into a primitive array of the same length.
    byte[] newCmdByte = new byte[commandList.size()];
    for (int i = 0; i < commandList.size(); i++) {
      newCmdByte[i] = commandList.get(i);
      LogUtils.d("CMD", "-----cmdByteSize ====> :" + commandList.size());
    }
    LogUtils.d("CMD", "-----当前铭文 newCmdByte ====> :" + Arrays.toString(newCmdByte));
    return newCmdByte;
  }

  /**
   * 头（0x66 除外）+ 动态数据 + 序号 + 0x80，补零到16的倍数
   */
  private static byte[] checkByte(Byte header, byte[] dynamicCmd, byte[] uNum) {
    commandList = new ArrayList<>();
    LogUtils.d("CMD", "-----cmdByteSize1 ====> :" + commandList.size());
    // header is a boxed Byte, so it is compared by its byteValue; CAR_IMG_ADD is the only code
    // whose byte is left out.
    if (header.byteValue() != CommandCode.CAR_IMG_ADD) {
      commandList.add(header);
    }
    LogUtils.d("CMD", "-----cmdByteSize2 ====> :" + commandList.size());
    for (int i = 0; i < dynamicCmd.length; i++) {
      commandList.add(dynamicCmd[i]);
      LogUtils.d("CMD", "-----cmdByteSize3 ====> :" + commandList.size());
    }
    commandList.add(uNum[0]);
    LogUtils.d("CMD", "-----cmdByteSize4 ====> :" + commandList.size());
    commandList.add(uNum[1]);
    commandList.add((byte) 0x80);
    LogUtils.d("CMD", "-----cmdByteSize5 ====> :" + commandList.size());
    while (commandList.size() % 16 != 0) {
      commandList.add((byte) 0);
    }
    LogUtils.d("CMD", "-----cmdByteSize5 ====> :" + commandList.size());
    byte[] newCmdByte = new byte[commandList.size()];
    for (int i = 0; i < commandList.size(); i++) {
      newCmdByte[i] = commandList.get(i);
      LogUtils.d("CMD", "-----cmdByteSize ====> :" + commandList.size());
    }
    LogUtils.d("CMD", "-----当前铭文 newCmdByte ====> :" + Arrays.toString(newCmdByte));
    return newCmdByte;
  }

    public @interface CAR_Enum {
    }
}
