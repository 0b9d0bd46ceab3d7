/*
 * Carries the getLockState result as three enums decoded from one state byte. In BleBaseTest, 0x22
 * gives sensor ON, bolt POPUP and door CLOSE, and 0x21 gives OFF, POPUP and BREAKLOCK.
 */
package cc.makepower.blesdk.bean;

public class LockStateEntity {

	private DoorSensor doorSensorStat;
	private SpringBolt springBoltStat;
	private Door doorStat;

	public DoorSensor getDoorSensorStat() {
		return doorSensorStat;
	}

	public void setDoorSensorStat(DoorSensor doorSensorStat) {
		this.doorSensorStat = doorSensorStat;
	}

	public SpringBolt getSpringBoltStat() {
		return springBoltStat;
	}

	public void setSpringBoltStat(SpringBolt springBoltStat) {
		this.springBoltStat = springBoltStat;
	}

	public Door getDoorStat() {
		return doorStat;
	}

	public void setDoorStat(Door doorStat) {
		this.doorStat = doorStat;
	}
}
