/*
 * Holds the getBleInfo result: battery, the lock's clock, firmware and hardware versions as four
 * hex digits, and validity in hours. In BleBaseTest, softVer 0x0102 reads "0102", a 0 to 48 h
 * window reads 48, and a key reports battery 0.
 */
package cc.makepower.blesdk.bean;

import java.util.Date;

public class BleInfoEntity {

	private int batteryPower;
	private Date clock;
	private String firmwareVersion;
	private String hardwareVersion;
	/** hours */
	private int validityPeriod;

	public int getBatteryPower() {
		return batteryPower;
	}

	public void setBatteryPower(int batteryPower) {
		this.batteryPower = batteryPower;
	}

	public Date getClock() {
		return clock;
	}

	public void setClock(Date clock) {
		this.clock = clock;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public int getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(int validityPeriod) {
		this.validityPeriod = validityPeriod;
	}
}
