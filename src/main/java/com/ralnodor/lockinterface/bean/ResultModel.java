/*
 * Mutable record of one device result, the type IMsgCallback.logResult receives. Every field
 * starts at Java's default (0 or null) and has a plain getter and setter with no checks or
 * conversion. Array and list fields are stored and returned by reference, so a caller that later
 * changes its array or list also changes the model.
 */
package com.ralnodor.lockinterface.bean;

import java.util.Arrays;
import java.util.List;

public class ResultModel {
	private int cmd;
	/**
	 * devHid is a long while bytHid and ptHid hold bytes and text; no code here keeps the three in
	 * step.
	 */
	private long devHid;
	private int doorLockState;
	private int installState;
	private String time;
	private int resultCode;
	private int opType;
	private int opResult;
	private int userId;
	private int manuId;
	private int elec;
	private int softVer;
	private int hardver;
	private byte[] random;
	private int encrypType;
	private int devTypes;
	private int vaildTime;
	/**
	 * random, logId and bytHid are the byte-array fields that toString renders element by element.
	 */
	private byte[] logId;
	private byte[] bytHid;
	private String ptHid;// 明文hid
	/**
	 * Stays null until set; no empty list is created.
	 */
	private List<String> failhids;

	public int getVaildTime() {
		return vaildTime;
	}

	public void setVaildTime(int vaildTime) {
		this.vaildTime = vaildTime;
	}

	public String getPtHid() {
		return ptHid;
	}

	public void setPtHid(String ptHid) {
		this.ptHid = ptHid;
	}

	public List<String> getFailhids() {
		return failhids;
	}

	public void setFailhids(List<String> failhids) {
		this.failhids = failhids;
	}

	/**
	 * Only this accessor pair is final, so subclasses can override every other accessor but not
	 * these two.
	 */
	public final byte[] getBytHid() {
		return bytHid;
	}

	public final void setBytHid(byte[] bytHid) {
		this.bytHid = bytHid;
	}

	public byte[] getLogId() {
		return logId;
	}

	public void setLogId(byte[] logId) {
		this.logId = logId;
	}

	public int getDevTypes() {
		return devTypes;
	}

	public void setDevTypes(int devTypes) {
		this.devTypes = devTypes;
	}

	public int getEncrypType() {
		return encrypType;
	}

	public void setEncrypType(int encrypType) {
		this.encrypType = encrypType;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public long getDevHid() {
		return devHid;
	}

	public void setDevHid(long devHid) {
		this.devHid = devHid;
	}

	public int getDoorLockState() {
		return doorLockState;
	}

	public void setDoorLockState(int doorLockState) {
		this.doorLockState = doorLockState;
	}

	public int getInstallState() {
		return installState;
	}

	public void setInstallState(int installState) {
		this.installState = installState;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public int getOpResult() {
		return opResult;
	}

	public void setOpResult(int opResult) {
		this.opResult = opResult;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getManuId() {
		return manuId;
	}

	public void setManuId(int manuId) {
		this.manuId = manuId;
	}

	public int getElec() {
		return elec;
	}

	public void setElec(int elec) {
		this.elec = elec;
	}

	public int getSoftVer() {
		return softVer;
	}

	public void setSoftVer(int softVer) {
		this.softVer = softVer;
	}

	public int getHardver() {
		return hardver;
	}

	public void setHardver(int hardver) {
		this.hardver = hardver;
	}

	public byte[] getRandom() {
		return random;
	}

	@Override
	public String toString() {
		// Arrays go through Arrays.toString so their contents print, and an unset array prints as
		// "null".
		return "ResultModel [cmd=" + cmd + ", devHid=" + devHid + ", doorLockState=" + doorLockState
				+ ", installState=" + installState + ", time=" + time + ", resultCode=" + resultCode + ", opType="
				+ opType + ", opResult=" + opResult + ", userId=" + userId + ", manuId=" + manuId + ", elec=" + elec
				+ ", softVer=" + softVer + ", hardver=" + hardver + ", random=" + Arrays.toString(random)
				+ ", encrypType=" + encrypType + ", devTypes=" + devTypes + ", logId=" + Arrays.toString(logId) + ", bytHid="
				+ Arrays.toString(bytHid) + "]";
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

}
