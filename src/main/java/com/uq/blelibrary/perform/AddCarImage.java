/*
 * Sends a car image to the key over BLE and checks the reply. If the image's hex form is longer
 * than ContentType.MTU, each call to request sends one 144-character (72-byte) piece.
 * ContentType.CAR_IMAGE_INDEX is a static counter shared through ContentType that records which
 * piece goes next, so request must be called once per piece, in order. The counter returns to zero
 * after the last piece or after a single-packet send. analytical reads the reply status and either
 * reports an error or decodes the reply through DKDataCall and passes the bytes to the success
 * callback.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.ContentType;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;

/**
 * 更新车辆图象
 */
public class AddCarImage extends InteractionPerform {


    @Override
    public byte[] perform(byte[] message, byte[] key) {
        return CommandProxy.getCommand(message, key);
    }

    @Override
    public InteractionPerform request(PerformCallBack performCallBack, byte[] message, DKDataCall dkDataCall) {

        LogUtils.d("dataLength:" + message.length);
        // All splitting below counts hex characters, two per byte, so the MTU check and the piece
        // offsets apply to this string.
        String dataHexString = HexUtil.formatHexString(message);
        LogUtils.d("dataHexString:" + dataHexString);
        //如果超过一包数据就分包,
        if (message.length * 2 > ContentType.MTU) {
//start,一个data包,数据开始所占的字节数
            int index = ContentType.CAR_IMAGE_INDEX * 144;
            // The number of pieces is a ceiling division by 144; for a 200-character image, (200 +
            // 143) / 144 = 2.
            LogUtils.d("dataStringIndex:" + index);
//除以144,向上取整得到总包数
            int size = (message.length * 2 + 143) / 144;
//截取数据
            if (index + 144 < dataHexString.length()) {
                // This branch is reached only while index + 144 is strictly below the hex length,
                // so the final piece, even a full one, takes the else branch and resets the
                // counter. For 200 characters, index 0 sends characters 0 to 143 here, and index
                // 144 takes the else branch with the last 56.
                String dataSub = dataHexString.substring(index, index + 144);
                LogUtils.d("dataSub:" + dataSub);
                performCallBack.writePerform(dkDataCall.addCarImgPiece(dataSub, ContentType.CAR_IMAGE_INDEX, size));
                ContentType.CAR_IMAGE_INDEX++;
            } else {
//剩余不满一包的数据，这个是最后一个包
                String dataSubLast = dataHexString.substring(index);
                LogUtils.d("dataSubLast:" + dataSubLast);
                // The counter is saved before the reset so the last piece still carries its own
                // number.
                int tempIndex = ContentType.CAR_IMAGE_INDEX;
                ContentType.CAR_IMAGE_INDEX = 0;
                performCallBack.writePerform(dkDataCall.addCarImgPiece(dataSubLast, tempIndex, size));
            }
        } else {
//不分包
            performCallBack.writePerform(dkDataCall.addCarImg(message));
//重置
            ContentType.CAR_IMAGE_INDEX = 0;
        }
        return this;
    }

    @Override
    public InteractionPerform analytical(PerformCallBack performCallBack, byte[] data, DKDataCall dkDataCall) {
        TAG = "AddCarImage result";
        LogUtils.d(TAG, "--------AddCarImage:" + HexUtil.encodeHexStr(data));
        // Hex characters 16 to 19 are reply bytes 8 and 9, which hold the status code.
        String state = HexUtil.encodeHexStr(data).substring(16, 20);
        if (!CodeConfig.UQDKSUCCESS.equals(state)) {
            performCallBack.instructionExecutedError(new CertificationQuickException(state, "AllCarImgDelete Interaction error!-->" + HexUtil.encodeHexStr(data)));
            Log.e("VK", "Activation InfoSyn  state is = " + state);
            return this;
        }
        byte[] bytes = dkDataCall.addCarImgResults(data);
        String s = HexUtil.encodeHexStr(bytes);
        log("AddCarImage----" + s);
        LogUtils.e(TAG, "指令解密之后AddCarImage----" + s);
        performCallBack.instructionExecutedSuccessfully(bytes);
        return this;
    }

}
