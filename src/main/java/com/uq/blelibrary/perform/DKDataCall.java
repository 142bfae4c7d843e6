/*
 * Base class for the source that produces the bytes for each protocol step. Each step method takes
 * a frame and returns the bytes to send or the decoded result. Every step default returns an empty
 * array and getDT returns null, so a subclass overrides only the steps it handles. The user info
 * and RTC flag stored here are read by the perform classes, such as InfoSynPerform.
 */
package com.uq.blelibrary.perform;

import com.uq.blelibrary.modle.UserInfo;

public abstract class DKDataCall {

	/**
	 * InfoSynPerform reads the device address from this to build the key of a stored value, so it
	 * must be set before that step runs.
	 */
	protected UserInfo userInfo;

	/**
	 * When true, InfoSynPerform does not send an RTC calibration command even if the device reply
	 * asks for one.
	 */
	protected boolean rtc;

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public boolean getRtc() {
		return rtc;
	}

	public void setRtc(boolean flag){
		this.rtc = flag;
	}

	public String getDT() {
		return null;
	}

	public byte[] certificationStepOne(byte[] cmd) {
		return new byte[0];
	}

	public byte[] certificationStepTwo(byte[]cmd) {
		return new byte[0];
	}

	public byte[] certificationStepThr(byte[] cmd) {
		return new byte[0];
	}

	public byte[] certificationStepFou(byte[] cmd) {
		return new byte[0];
	}

	public byte[] channelResults(byte[] cmd) {
		return new byte[0];
	}


	public byte[] whiteListStep(byte[] cmd) {
		return new byte[0];
	}

	public byte[] whiteListStepResults(byte[] cmd) {
		return new byte[0];
	}

	public byte[] activationStepOne(byte[] cmd) {
		return new byte[0];
	}

	public byte[] activationStepTwo(byte[] cmd) {
		return new byte[0];
	}

	public byte[] activationStepThr(byte[] cmd) {
		return new byte[0];
	}

	public byte[] certificationFastResults(byte[] cmd) {
		return new byte[0];
	}

	public byte[] certificationFast(String DT, byte[] cmd) {
		return new byte[0];
	}

	public byte[] command(String action, byte[] cmd) {
		return new byte[0];
	}

	public byte[] commandResults(byte[] cmd) {
		return new byte[0];
	}


	public byte[] functionalConfiguration(byte[] cmd) {
		return new byte[0];
	}

	public byte[] infoSynPerform(byte[] cmd) {
		return new byte[0];
	}

	/**
	 * FunctionalConfigurationPerform treats only a 16-byte result as success, so this empty
	 * default always leads to its error callback.
	 */
	public byte[] functionalConfigurationResults(byte[] cmd) {
		return new byte[0];
	}

	public byte[] rtcStep(byte[] cmd) {
		return new byte[0];
	}

	public byte[] nfcStep(byte[] cmd) {
		return new byte[0];
	}

	public byte[] nfcResults(byte[] cmd) {
		return new byte[0];
	}

	public byte[] calibrationStep(byte[] cmd) {
		return new byte[0];
	}


	public byte[] calibrationStepResults(byte[] cmd) {
		return new byte[0];
	}

	public byte[] testCalibrationStep(byte[] cmd) {
		return new byte[0];
	}

	public byte[] carMainKeyUpdate(byte[] cmd) {
		return new byte[0];
	}

	public byte[] carMainKeyUpdateResults(byte[] cmd) {
		return new byte[0];
	}


	public byte[] otaUpdateResults(byte[] cmd) {
		return new byte[0];
	}

	public byte[] allCarImgDelete(byte[] cmd) {
		return new byte[0];
	}
	public byte[] allCarImgDeleteResults(byte[] cmd) {
		return new byte[0];
	}

	public byte[] addCarImg(byte[] cmd) {
		return new byte[0];
	}
	public byte[] addCarImgPiece(String piece, int index, int size) {
		return new byte[0];
	}

	public byte[] addCarImgResults(byte[] cmd) {
		return new byte[0];
	}


}
