/*
 * Bolt reading; in BleBaseTest high nibble 2 gives POPUP, 1 RETRACTION and 0 UNKNOWN.
 */
package cc.makepower.blesdk.bean;

public enum SpringBolt {
	UNKNOWN, RETRACTION, POPUP
}
