/*
 * Sends a functional configuration command and reports the outcome. request stores the command,
 * keeps its third byte as a flag and writes the source's frame. analytical checks the reply
 * status, passes the reply to the source and, on a 16-byte result, rewrites the first command byte
 * from the flag before reporting success. perform builds a padded hex frame from data and the
 * serial number.
 */
package com.uq.blelibrary.perform;

import android.util.Log;

import com.auto.lamp.light_running.ble.LogUtils;
import com.uq.blelibrary.common.CodeConfig;
import com.uq.blelibrary.exception.CertificationQuickException;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

public class FunctionalConfigurationPerform extends InteractionPerform {
	byte[] sendcommand = new byte[2];
	byte[]flag=new byte[1];
	@Override
	public InteractionPerform request(PerformCallBack callBack, byte[] cmd, DKDataCall source) {
		// sendcommand becomes the caller's own array, so the next two lines change nothing and the
		// later write in analytical alters cmd itself; cmd needs at least three bytes.
		sendcommand = cmd;
		sendcommand[0]=cmd[0];
		sendcommand[1]=cmd[1];
		flag[0]=cmd[2];

		callBack.writePerform(source.functionalConfiguration(cmd));
		return this;
	}

	@Override
	public InteractionPerform analytical(PerformCallBack callBack, byte[] data, DKDataCall source) {
		TAG = "FunctionalPerform result";
		LogUtils.d(TAG, "--------FunctionalPerform:" + HexUtil.encodeHexStr(data));

		// Hex characters 16 to 19 are bytes 8 and 9 of the reply; a reply shorter than 10 bytes
		// makes substring throw.
		String state = HexUtil.encodeHexStr(data).substring(16, 20);
		if (!CodeConfig.UQDKSUCCESS.equals(state)) {

			callBack.onFailure(new CertificationQuickException(state
					, "Functional Interaction error!-->" + HexUtil.encodeHexStr(data)));
			Log.e("VK", "Functional Perform state is = " + state);
			return this;
		}
		//解密
		byte[] finalData = source.functionalConfigurationResults(data);
		String stepResults = HexUtil.encodeHexStr(finalData);
		log("解密之后FunctionalStepResults----" + stepResults);
		LogUtils.e(TAG, "指令解密之后FunctionalStepResults----" + stepResults);


		if (finalData.length == 16) {
			LogUtils.d(TAG, "--------" + "已发送功能配置指令:" + HexUtil.encodeHexStr(sendcommand));
			// Flags 0, 1, 2, 3 map to 5, 6, 4, 7; any other flag leaves the first byte as sent.
			switch (flag[0]){
				case 0:
					sendcommand[0] = 5;
					break;
				case 1:
					sendcommand[0] = 6;
					break;
				case 2:
					sendcommand[0] = 4;
					break;

				case 3:
					sendcommand[0] = 7;
					break;
			}

			callBack.instructionExecutedSuccessfully(sendcommand);
		} else {
			callBack.instructionExecutedError(new CertificationQuickException(HexUtil.encodeHexStr(data), "Commamd Interaction error!"));
		}
		return this;
	}


	@Override
	public byte[] perform(byte[] data) {
		// commandBuffer is reused per instance, so it must be cleared first.
		commandBuffer.delete(0, commandBuffer.length());
		String serialNum = HexUtil.encodeHexStr(HexUtil.intTo2LengthByteArray(SerialNum.INSTANCE.getInstance().getNum()));

		commandBuffer.append(HexUtil.encodeHexStr(data))
				.append(serialNum);
		// Counts hex characters, 32 per 16 bytes: 3 data bytes plus serial give 10, so "8" and 21
		// zeros follow; a length already divisible by 32 gets no marker.
		final int length = commandBuffer.length() % 32;
		if (length != 0) {
			commandBuffer.append("8");
			for (int i = 1; i < 32 - length; i++) {
				commandBuffer.append("0");
			}
		}
		log("perform----" + commandBuffer.toString());
		return HexUtil.hexStringToBytes(commandBuffer.toString());
	}
	protected final StringBuilder commandBuffer = new StringBuilder();
}
