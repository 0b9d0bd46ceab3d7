/*
 * Mutable settings holder with plain getters and setters and no validation; devkey is kept by
 * reference, and only encMdoe and devMac start with non-null defaults.
 */
package com.ralnodor.lockinterface.bean;

public class Grant {

	private String hid;
	private byte[] devkey;
	/**
	 * Defaults to 4 until setEncMdoe is called.
	 */
	private int encMdoe = 4;
	/**
	 * Defaults to twelve '0' characters rather than null.
	 */
	private String devMac = "000000000000";
	private String devInitKey;
	private String devAuthKey;

	public String getDevAuthKey() {
		return devAuthKey;
	}

	public void setDevAuthKey(String devAuthKey) {
		this.devAuthKey = devAuthKey;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public byte[] getDevkey() {
		return devkey;
	}

	public void setDevkey(byte[] devkey) {
		this.devkey = devkey;
	}

	public int getEncMdoe() {
		return encMdoe;
	}

	public void setEncMdoe(int encMdoe) {
		this.encMdoe = encMdoe;
	}

	public String getDevMac() {
		return devMac;
	}

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public String getDevInitKey() {
		return devInitKey;
	}

	public void setDevInitKey(String devInitKey) {
		this.devInitKey = devInitKey;
	}

}
