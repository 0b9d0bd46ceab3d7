/*
 * Log source; stored types 1 and 5 read as KEY and FSU, and an openLock entry reads as BLE.
 */
package cc.makepower.blesdk.bean;

public enum LogType {
	KEY, FSU, BLE
}
