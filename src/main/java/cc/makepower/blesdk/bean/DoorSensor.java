/*
 * Sensor reading; in BleBaseTest low nibble 2 gives ON and 1 gives OFF.
 */
package cc.makepower.blesdk.bean;

public enum DoorSensor {
	UNKNOWN, OFF, ON
}
