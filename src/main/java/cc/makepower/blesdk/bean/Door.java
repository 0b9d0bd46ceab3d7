/*
 * Overall door status from getLockState, taken from one state byte.
 */
package cc.makepower.blesdk.bean;

public enum Door {
	BREAKLOCK, OPEN, CLOSE, UNLOCK, SPARE
}
