/*
 * One entry of the list in readLogCallBack. In BleBaseTest, a 32-byte record gives the time, its
 * type (1 KEY, 5 FSU) and success flag, only the low two bytes of the user id as hex, and its
 * eight-byte hid as lockId.
 */
package cc.makepower.blesdk.bean;

import java.util.Date;

public class LogEntity {

	private Date actionDate;
	private String userId;
	private String lockId;
	private LogType logType;
	private boolean success;

	public Date getActionDate() {
		return actionDate;
	}

	public void setActionDate(Date actionDate) {
		this.actionDate = actionDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public LogType getLogType() {
		return logType;
	}

	public void setLogType(LogType logType) {
		this.logType = logType;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
