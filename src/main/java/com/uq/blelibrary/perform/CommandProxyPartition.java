/*
 * Turns a one-byte command code into the byte frame sent to the device. Both getCommand overloads
 * read the current serial number from the SerialNum singleton, split it into two bytes, and switch
 * on the code. Fixed commands get a literal frame: code byte, serial, the 0x80 marker and zero
 * fill. The second overload routes light-control codes through checkByte, which joins header,
 * payload, serial and marker and pads with zeros to a multiple of 16 bytes. The static test_open
 * flag and commandList are shared by every call, so CALIBRATION_TEST toggles the same flag
 * whichever overload handles it.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CommandCode;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

import java.util.ArrayList;
import java.util.Arrays;

public class CommandProxyPartition {

    /**
     * Log tag for the second getCommand overload; checkByte logs under "CMD" instead.
     */
    private static final String TAG = "com.uq.blelibrary.perform.CommandProxyPartition";

    /**
     * 测试标识
     */
    static boolean test_open;

    private static byte[] STOP_ENGINE_ARRAY = new byte[0];

    public @interface CAR_Enum {

    }



    /**
     * 获取新的指令
     */
    public static byte[] getCommand(byte[] command) {

        // Anything other than exactly one code byte, including null, is handed back unchanged, so
        // a full frame passed in comes back as is.
        if (command == null || command.length != 1)
            return command;
        // The serial number is read before the switch, so even an unknown code reaches SerialNum;
        // its two bytes sit right after the code byte in the fixed frames.
        byte[] serialNum = HexUtil.intTo2LengthByteArray(SerialNum.INSTANCE.getInstance().getNum());



        // A fixed door-style frame is 16 bytes: code byte, two serial bytes, -128 (0x80 as a
        // signed byte) and twelve zeros; e.g. OPEN_DOOR with serial bytes 0x00 0x2A gives 01 00 2A
        // 80 followed by twelve 00.
        switch (command[0]){
            case CommandCode.CLOSE_DOOR:
                // The first frame byte need not equal the code. Here WHITE_LIST_ADD and CALIBRATION
                // both send 0 and WHITE_LIST_QUEY sends 3.
                return new byte[]{0, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.OPEN_DOOR:
                return new byte[]{1, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.FIND_CAR:
                return new byte[]{2, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.WELCOME:
                return new byte[]{4, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.AUTO_LOCK_OPEN:
                return new byte[]{5, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.AUTO_LOCK_CLOSE:
                return new byte[]{6, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.CAR_MAIN_KEY_UPDATE:
                // This frame is 64 bytes, four 16-byte blocks: the 48 constant bytes as written,
                // then the two serial bytes, 0x80 and thirteen zeros.
                return new byte[]{0, 1, 2, 3, 4,
                        5, 6, 7, 8, 9,
                        0x10, 0x11, 0x12, 0x13, 0x14,
                        0x15, 0x16, 0x17, 0x18, 0x19,
                        0x20, 0x21, 0x22, 0x23, 0x24,
                        0x25, 0x26, 0x27, 0x28, 0x29,
                        0x30, 0x31, 0x32, 0x33, 0x34,
                        0x35, 0x36, 0x37, 0x38, 0x39,
                        0x40, 0x41, 0x42, 0x43, 0x44,
                        0x45, 0x46, 0x47,
                        serialNum[0], serialNum[1], -128,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0

                };
            case CommandCode.WHITE_LIST_ADD:
                return new byte[]{0, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.WHITE_LIST_QUEY:
                return new byte[]{3, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.WHITE_LIST_DELETE:
                // WHITE_LIST_DELETE and RTC return the same empty array as an unknown code, so
                // callers cannot tell them apart by the result.
                return new byte[0];
            case CommandCode.CALIBRATION:
                return new byte[]{0, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            //每次调用交替返回 1 / 0
            case CommandCode.CALIBRATION_TEST:
                // Unlike the other frames this one is only three bytes, with no 0x80 marker and no
                // padding; test_open starts false, so the first call after load returns 1.
                if (!test_open) {
                    test_open = true;
                    return new byte[]{1, serialNum[0], serialNum[1]};
                }
                test_open = false;
                return new byte[]{0, serialNum[0], serialNum[1]};
            case CommandCode.RTC:
                return new byte[0];
            // The NFC codes reuse leading bytes seen elsewhere, for example 6 here as in
            // AUTO_LOCK_CLOSE and 5 for NFC_NFC_FILL as in AUTO_LOCK_OPEN, so the first byte alone
            // does not identify the command.
            case CommandCode.NFC:
                return new byte[]{6, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.NFC_LIST_QUEY:
                return new byte[]{7, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.NFC_LIST_DELETE:
                return new byte[]{8, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.NFC_NFC_FILL:
                return new byte[]{5, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.ALL_CAR_IMG_DELETE:
                // ALL_CAR_IMG_DELETE has no leading code byte. The serial comes first and the
                // frame is 16 bytes.
                return new byte[]{serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};
            // Unknown codes only log a warning and fall out of the switch to the empty-array
            // return below.
            default:
                Log.w("VK", "No Command <<<---------");
                break;

        }
        return new byte[0];
    }
    /**
     * Scratch list that each checkByte call replaces with a new one; being static, it is shared by
     * all callers and holds only the latest frame's bytes.
     */
    private static ArrayList<Byte> commandList;
    /**
     * 获取新的指令 byte数组[]
     */
    public static byte[] getCommand(byte[] command, byte[] cmdByte, byte[] dynamicCmd) {
        // Logged before the length check, so the payload is printed even when the command is
        // passed back unchanged.
        LogUtils.d(TAG, "dynamicCmd =====> " + Arrays.toString(dynamicCmd));
        // Same pass-through rule as the first overload: null or anything but one code byte comes
        // back as is.
        if (command == null || command.length != 1)
            return command;
        byte[] serialNum = HexUtil.intTo2LengthByteArray(SerialNum.INSTANCE.getInstance().getNum());
        LogUtils.d(TAG, serialNum.length + "");

        // The fixed frames match the first overload except that WHITE_LIST_ADD shares FIND_CAR's
        // leading byte 2 instead of 0; CAR_MAIN_KEY_UPDATE and ALL_CAR_IMG_DELETE have no case
        // here, so they reach the default and yield an empty array.
        switch (command[0]) {
            case CommandCode.CLOSE_DOOR:
                return new byte[]{0, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.OPEN_DOOR:
                LogUtils.d(TAG, "dynamicCmd =====>OPEN_DOOR： " + command[0]);
                return new byte[]{1, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.FIND_CAR:
            case CommandCode.WHITE_LIST_ADD:
                return new byte[]{2, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.WELCOME:
                return new byte[]{4, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.AUTO_LOCK_OPEN:
                return new byte[]{5, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.AUTO_LOCK_CLOSE:
                return new byte[]{6, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.CALIBRATION:
                return new byte[]{0, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            //每次调用交替返回 1 / 0
            case CommandCode.CALIBRATION_TEST:
                if (!test_open) {
                    test_open = true;
                    return new byte[]{1, serialNum[0], serialNum[1]};
                }
                test_open = false;
                return new byte[]{0, serialNum[0], serialNum[1]};
            case CommandCode.CAR_IMG_ADD:
                // CAR_IMG_ADD and IMG_CONTROL use only dynamicCmd. The other light controls put
                // cmdByte in front as a header. A null array on these paths throws when its length
                // is read.
                return checkByte(CommandCode.CAR_IMG_ADD, dynamicCmd, serialNum);
            // The four-argument checkByte puts the code byte, then cmdByte, then dynamicCmd; e.g.
            // a 2-byte cmdByte and a 3-byte dynamicCmd give 1+2+3 bytes, serial and 0x80 make 9,
            // and seven zeros pad the frame to 16.
            case CommandCode.COLOR_CONTROL:
                return checkByte(CommandCode.COLOR_CONTROL, cmdByte, dynamicCmd, serialNum);
            case CommandCode.BRIGHT_CONTROL:
                return checkByte(CommandCode.BRIGHT_CONTROL, cmdByte, dynamicCmd, serialNum);
            case CommandCode.SPEED_CONTROL:
                return checkByte(CommandCode.SPEED_CONTROL, cmdByte, dynamicCmd, serialNum);
            case CommandCode.MODE_CONTROL:
                return checkByte(CommandCode.MODE_CONTROL, cmdByte, dynamicCmd, serialNum);
            case CommandCode.IMG_CONTROL:
                return checkByte(CommandCode.IMG_CONTROL, dynamicCmd, serialNum);
            case CommandCode.MODEL_CONTROL:
                return checkByte(CommandCode.MODEL_CONTROL, cmdByte, dynamicCmd, serialNum);
            case CommandCode.WHITE_LIST_QUEY:
                return new byte[]{3, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.WHITE_LIST_DELETE:
                return new byte[0];
            case CommandCode.RTC:
                return new byte[0];
            case CommandCode.NFC:
                return new byte[]{6, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.NFC_LIST_QUEY:
                return new byte[]{7, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.NFC_LIST_DELETE:
                return new byte[]{8, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};
            case CommandCode.NFC_NFC_FILL:
                return new byte[]{5, serialNum[0], serialNum[1], -128, 0, 0, 0, 0, 0
                        , 0, 0, 0, 0, 0, 0, 0, 0};


            default:
                Log.w("VK", "No Command <<<---------");
                break;

        }
        return new byte[0];
    }

    /**
     * 拼接指令并按 16 字节补齐
     */
    private static byte[] checkByte(Byte command, byte[] headCommandByte, byte[] contentCommandByte, byte[] serialNum) {
        // Frame layout built here: optional code byte, header bytes, content bytes, two serial
        // bytes, 0x80, then zeros until the length is a multiple of 16.
        commandList = new ArrayList<>();
        LogUtils.d("CMD", "-----cmdByteSize1 ====> :" + commandList.size());
        // command is a boxed Byte and CAR_IMG_ADD a case-label constant, so this unboxes and
        // compares values; every caller of this overload passes a different case code, so here the
        // code byte is always added.
        if (command != CommandCode.CAR_IMG_ADD) {
            commandList.add(command);
        }
        LogUtils.d("CMD", "-----cmdByteSize2 ====> :" + commandList.size());
        for (int k = 0; k < headCommandByte.length; k++) {
            commandList.add(headCommandByte[k]);
            LogUtils.d("CMD", "-----cmdByteSize-partition ====> :" + commandList.size());
        }
        for (int i = 0; i < contentCommandByte.length; i++) {
            commandList.add(contentCommandByte[i]);
            LogUtils.d("CMD", "-----cmdByteSize3 ====> :" + commandList.size());
        }
        commandList.add(serialNum[0]);
        LogUtils.d("CMD", "-----cmdByteSize4 ====> :" + commandList.size());
        commandList.add(serialNum[1]);
        // 0x80 is appended even when the payload already ends on a 16-byte boundary; with serial
        // and marker always present, the frame is at least 16 bytes.
        commandList.add((byte) 0x80);
        LogUtils.d("CMD", "-----cmdByteSize5 ====> :" + commandList.size());
        // Pads to the next multiple of 16: 17 bytes before padding become 32, while exactly 16
        // needs no zeros.
        while (commandList.size() % 16 != 0) {
            commandList.add((byte) 0x00);
        }
        LogUtils.d("CMD", "-----cmdByteSize5 ====> :" + commandList.size());
        byte[] newCmdByte = new byte[commandList.size()];
        for (int index = 0; index < commandList.size(); index++) {
            newCmdByte[index] = commandList.get(index);
            LogUtils.d("CMD", "-----cmdByteSize ====> :" + commandList.size());
        }
        LogUtils.d("CMD", "-----当前铭文 newCmdByte ====> :" + Arrays.toString(newCmdByte));
        return newCmdByte;
    }

    /**
     * 拼接指令并按 16 字节补齐
     */
    private static byte[] checkByte(Byte command, byte[] contentCommandByte, byte[] serialNum) {
        commandList = new ArrayList<>();
        LogUtils.d("CMD", "-----cmdByteSize1 ====> :" + commandList.size());
        // Here the check decides the layout: CAR_IMG_ADD frames start directly with dynamicCmd,
        // while IMG_CONTROL frames still start with their code byte.
        if (command != CommandCode.CAR_IMG_ADD) {
            commandList.add(command);
        }
        LogUtils.d("CMD", "-----cmdByteSize2 ====> :" + commandList.size());
        for (int i = 0; i < contentCommandByte.length; i++) {
            commandList.add(contentCommandByte[i]);
            LogUtils.d("CMD", "-----cmdByteSize3 ====> :" + commandList.size());
        }
        commandList.add(serialNum[0]);
        LogUtils.d("CMD", "-----cmdByteSize4 ====> :" + commandList.size());
        commandList.add(serialNum[1]);
        commandList.add((byte) 0x80);
        LogUtils.d("CMD", "-----cmdByteSize5 ====> :" + commandList.size());
        // Same padding as the four-argument form; e.g. CAR_IMG_ADD with 20 payload bytes gives
        // 20+3=23 bytes, padded with nine zeros to 32.
        while (commandList.size() % 16 != 0) {
            commandList.add((byte) 0x00);
        }
        LogUtils.d("CMD", "-----cmdByteSize5 ====> :" + commandList.size());
        byte[] newCmdByte = new byte[commandList.size()];
        for (int index = 0; index < commandList.size(); index++) {
            newCmdByte[index] = commandList.get(index);
            LogUtils.d("CMD", "-----cmdByteSize ====> :" + commandList.size());
        }
        LogUtils.d("CMD", "-----当前铭文 newCmdByte ====> :" + Arrays.toString(newCmdByte));
        return newCmdByte;
    }
}
