/*
 * Drives each SdkMethodInterFace job through BleBase against a StandInLock attached to a
 * Robolectric device, then checks both the callback result and the lock's fields. setUp builds a
 * fresh lock and SDK for every test, with a proxy callback that stores each ResultBean under its
 * method name, so a repeat of the same job overwrites the earlier result. Tests connect first and
 * then call jobs, and tearDown always disconnects. Failures are checked by their msg text
 * "code:N".
 */
package com.ralnodor.android.blesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cc.makepower.blesdk.SdkMethodInterCallBack;
import cc.makepower.blesdk.bean.BleInfoEntity;
import cc.makepower.blesdk.bean.Door;
import cc.makepower.blesdk.bean.DoorSensor;
import cc.makepower.blesdk.bean.LockStateEntity;
import cc.makepower.blesdk.bean.LogEntity;
import cc.makepower.blesdk.bean.LogType;
import cc.makepower.blesdk.bean.ResultBean;
import cc.makepower.blesdk.bean.SpringBolt;

import com.ralnodor.lockinterface.b.ResponseQueue;
import com.ralnodor.lockinterface.util.Utils;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lockstub.StandInLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each job through BleBase as a host calls it, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class BleBaseTest {

  private static final String KEY_SECRET = "KEYSECRET0000001";
  private static final String LOCK_SECRET = "LOCKSECRET000001";
  private static final long HOUR = 3600_000L;

  /**
   * result() removes the entry it checks so each result is consumed once, while results.get leaves
   * the entry in place.
   */
  private final Map<String, ResultBean> results = new HashMap<String, ResultBean>();
  private final Context context = RuntimeEnvironment.getApplication();
  private StandInLock lock;
  private BluetoothDevice device;
  private BleBase sdk;

  @Before
  public void setUp() {
    lock = new StandInLock();
    // Matches the lockStr that connect passes, so admin jobs succeed without the default fallback
    // that wrongAdminSecretFallsBackToTheDefaultAndUnknownOnesAreRefused exercises.
    lock.adminSecret = LOCK_SECRET;
    // Differs from KEY_SECRET so that a lock connect can be seen rewriting it.
    lock.userSecret = "FACTORYUSERKEY00";
    lock.hid = Utils.hexStringToBytes("3A5F0000000C0DE1");
    lock.lockHid = Utils.hexStringToBytes("00000000DEADBEEF");
    lock.battery = 87;
    lock.softVer = 0x0102;
    lock.hardVer = 0x0200;
    lock.doorState = 0x22;
    lock.installState = 1;
    device = context.getSystemService(BluetoothManager.class).getAdapter()
        .getRemoteDevice("00:11:22:33:44:55");
    lock.attach(device);
    // The lambda returns the map's previous value, which Proxy ignores because every callback
    // method is void.
    sdk = new BleBase((SdkMethodInterCallBack) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {SdkMethodInterCallBack.class},
        (proxy, method, args) -> results.put(method.getName(), (ResultBean) args[0])));
  }

  @After
  public void tearDown() {
    // This also runs in tests that already disconnected; that extra disConnectCallBack is stored
    // but never checked.
    sdk.disConnect();
  }

  /**
   * The lock's cipher is set to match the mode before connecting, and success is asserted so a
   * later failure points at the job itself.
   */
  private void connect(boolean isLock) {
    lock.cipher = isLock ? StandInLock.DESEDE : StandInLock.AES;
    sdk.bleConnect(device, context, KEY_SECRET, LOCK_SECRET, "0102", isLock);
    assertTrue(results.get("bleConnectCallBack").isRet());
  }

  private ResultBean result(String callback) {
    ResultBean result = results.remove(callback);
    // The msg goes into the assertion message so a failure shows the "code:N" it got.
    assertTrue(callback + ": " + result.getMsg(), result.isRet());
    return result;
  }

  private static String second(Date date) {
    // Dates are compared as the 14-digit text that readLogReadsEveryEntry checks, so they match to
    // the second and milliseconds are dropped.
    return Utils.formatDate(date);
  }

  @Test
  public void connectBindsTheKeyOnALock() {
    connect(true);
    // A successful connect leaves msg null.
    assertNull(results.get("bleConnectCallBack").getMsg());
    assertEquals(KEY_SECRET, lock.userSecret);
  }

  @Test
  public void aConnectThatTimesOutClosesItsLinkAndTheNextOneWorks() {
    // This device is never attached, so nothing answers. The connect fails, its gatt must be
    // closed, and a connect on the attached device still works afterward.
    BluetoothDevice silent = context.getSystemService(BluetoothManager.class).getAdapter()
        .getRemoteDevice("00:11:22:33:44:66");
    sdk.bleConnect(silent, context, KEY_SECRET, LOCK_SECRET, "0102", true);
    assertFalse(results.get("bleConnectCallBack").isRet());
    assertTrue(shadowOf(shadowOf(silent).getBluetoothGatts().get(0)).isClosed());
    connect(true);
  }

  @Test
  public void disconnectReportsAndLaterJobsAreNotConnected() {
    connect(true);
    sdk.disConnect();
    result("disConnectCallBack");
    sdk.getLockCode();
    assertEquals("code:10004", results.get("getLockCodeCallBack").getMsg());
  }

  @Test
  public void readsLockCodeAndKeyCode() {
    connect(true);
    sdk.getLockCode();
    assertEquals("00000000DEADBEEF", result("getLockCodeCallBack").getObj());
    sdk.getKeyCode();
    assertEquals("3A5F0000000C0DE1", result("getKeyCodeCallBack").getObj());
  }

  @Test
  public void readsDeviceInfo() {
    // A window from 0 to 48 h reads back as validityPeriod 48.
    lock.validFrom = new Date(0);
    lock.validTo = new Date(48 * HOUR);
    connect(true);
    sdk.getBleInfo();
    BleInfoEntity info = (BleInfoEntity) result("getBleInfoCallBack").getObj();
    assertEquals(87, info.getBatteryPower());
    assertEquals(second(lock.clock), second(info.getClock()));
    assertEquals("0102", info.getFirmwareVersion());
    assertEquals("0200", info.getHardwareVersion());
    assertEquals(48, info.getValidityPeriod());
  }

  @Test
  public void readsLockStateByTheDoorAndBoltTable() {
    connect(true);
    // Each row holds the state byte, then the expected sensor, bolt and door. The low nibble gives
    // the sensor, the high nibble the bolt, and the pair the door.
    Object[][] table = {
        {0x22, DoorSensor.ON, SpringBolt.POPUP, Door.CLOSE},
        {0x21, DoorSensor.OFF, SpringBolt.POPUP, Door.BREAKLOCK},
        {0x11, DoorSensor.OFF, SpringBolt.RETRACTION, Door.OPEN},
        {0x12, DoorSensor.ON, SpringBolt.RETRACTION, Door.UNLOCK},
        {0x02, DoorSensor.ON, SpringBolt.UNKNOWN, Door.SPARE},
    };
    for (Object[] row : table) {
      // The state byte changes between calls on one link, so each getLockState reads it fresh.
      lock.doorState = (Integer) row[0];
      sdk.getLockState();
      LockStateEntity state = (LockStateEntity) result("getLockStateCallBack").getObj();
      assertEquals(row[1], state.getDoorSensorStat());
      assertEquals(row[2], state.getSpringBoltStat());
      assertEquals(row[3], state.getDoorStat());
    }
  }

  @Test
  public void setsTheLockClock() {
    connect(true);
    // A fixed instant unlike the current time, so a match shows the job wrote it.
    Date date = new Date(1_900_000_000_000L);
    sdk.setBleClock(date);
    result("setBleClockCallBack");
    assertEquals(second(date), second(lock.clock));
  }

  @Test
  public void aRefusedUserHandshakeIsReportedAndTriedAgain() {
    connect(true);
    // The user secret changes after connect, so the user handshake is refused with code:10003.
    // Restoring KEY_SECRET lets the next call on the same link succeed.
    lock.userSecret = "NOBODYKNOWSTHIS0";
    Date date = new Date(1_900_000_000_000L);
    sdk.setBleClock(date);
    assertEquals("code:10003", results.get("setBleClockCallBack").getMsg());
    lock.userSecret = KEY_SECRET;
    sdk.setBleClock(date);
    result("setBleClockCallBack");
    assertEquals(second(date), second(lock.clock));
  }

  @Test
  public void initKeySetsTheUserSecret() {
    connect(true);
    // initKey writes KEY_SECRET back and reports the key hid.
    lock.userSecret = "SOMEOTHERSECRET0";
    sdk.initKey();
    assertEquals("3A5F0000000C0DE1", result("initKeyCallBack").getObj());
    assertEquals(KEY_SECRET, lock.userSecret);
  }

  @Test
  public void initLockCodeSetsTheAdminSecret() {
    lock.adminSecret = "DEFAULT_ADMIN_PW";
    connect(true);
    // Eighteen hex digits go in; the callback reports the first 16, and the admin secret becomes
    // LOCK_SECRET.
    sdk.initLockCode("1122334455667788AA");
    assertEquals("1122334455667788", result("initLockCodeCallBack").getObj());
    assertEquals(LOCK_SECRET, lock.adminSecret);
  }

  @Test
  public void openLockGrantsAndReportsTheUnlockLog() {
    connect(true);
    Date now = new Date();
    // Success also brings one log entry whose userId is the "0102" given to bleConnect and whose
    // lockId is the unlock code.
    sdk.openLock("00000000CAFE0001", new Date(now.getTime() - HOUR), new Date(now.getTime() + HOUR));
    result("openLockCallBack");
    List<?> logs = (List<?>) result("readLogCallBack").getObj();
    assertEquals(1, logs.size());
    LogEntity log = (LogEntity) logs.get(0);
    assertEquals("0102", log.getUserId());
    assertEquals("00000000CAFE0001", log.getLockId());
    assertEquals(LogType.BLE, log.getLogType());
    assertTrue(log.isSuccess());
    assertEquals(second(lock.clock), second(log.getActionDate()));
  }

  @Test
  public void openLockOutsideItsWindowFailsWithTheLockCode() {
    connect(true);
    // A window that lies long past fails with code:532, yet the lock still logs the attempt,
    // marked unsuccessful.
    sdk.openLock("00000000CAFE0001", new Date(0), new Date(HOUR));
    ResultBean open = results.get("openLockCallBack");
    assertFalse(open.isRet());
    assertEquals("code:532", open.getMsg());
    LogEntity log = (LogEntity) ((List<?>) result("readLogCallBack").getObj()).get(0);
    assertFalse(log.isSuccess());
  }

  @Test
  public void wrongAdminSecretFallsBackToTheDefaultAndUnknownOnesAreRefused() {
    lock.adminSecret = "DEFAULT_ADMIN_PW";
    connect(true);
    Date now = new Date();
    sdk.openLock("00000000CAFE0001", new Date(now.getTime() - HOUR), new Date(now.getTime() + HOUR));
    result("openLockCallBack");

    sdk.disConnect();
    // After a reconnect, an admin secret matching neither lockStr nor the default is refused with
    // code:100035.
    lock.adminSecret = "NOBODYKNOWSTHIS0";
    connect(true);
    sdk.openLock("00000000CAFE0001", new Date(0), new Date());
    assertEquals("code:100035", results.get("openLockCallBack").getMsg());
  }

  @Test
  public void setTaskGrantsTheHidsAndRegisters() {
    connect(true);
    Date now = new Date();
    // Short hids are zero-padded on the left to 16 hex digits and long hids on the right. The span
    // is 24 h even though start and end are both now.
    sdk.setTask(Arrays.asList("1234ABCD"), Arrays.asList("AB12"), now, now, 24);
    result("setTaskCallBack");
    assertEquals(Arrays.asList("000000001234ABCD", "AB12000000000000"), lock.grantedHids);
    assertEquals(24 * HOUR, lock.validTo.getTime() - lock.validFrom.getTime());
    // A null short-hid list is refused with code:551403.
    sdk.setTask(null, Collections.<String>emptyList(), now, now, 24);
    assertEquals("code:551403", results.get("setTaskCallBack").getMsg());
  }

  @Test
  public void readLogReadsEveryEntry() {
    // Entries are queued on the lock before connecting; their layout comes from entry().
    lock.logs.add(entry(1, "20260102030405", 1, 1, 0x0102, "1111222233334444"));
    lock.logs.add(entry(2, "20260102030506", 5, 0, 0x0A0B0C0D, "5555666677778888"));
    connect(true);
    sdk.readLog();
    List<?> logs = (List<?>) result("readLogCallBack").getObj();
    assertEquals(2, logs.size());
    LogEntity first = (LogEntity) logs.get(0);
    assertEquals("20260102030405", second(first.getActionDate()));
    assertEquals(LogType.KEY, first.getLogType());
    assertTrue(first.isSuccess());
    assertEquals("1111222233334444", first.getLockId());
    LogEntity last = (LogEntity) logs.get(1);
    assertEquals(LogType.FSU, last.getLogType());
    assertFalse(last.isSuccess());
    // 0x0A0B0C0D reads as "0C0D", so only the low two bytes are kept.
    assertEquals("0C0D", last.getUserId());
  }

  private static byte[] entry(int id, String time, int type, int ok, int user, String hid) {
    // The 32-byte layout is a 4-byte id, 14 time characters at offset 4, type at 18, success at
    // 19, a 4-byte user at 20 and an 8-byte hid at 24; time needs at least 14 characters.
    byte[] entry = new byte[32];
    System.arraycopy(Utils.toByteArray(id, 4), 0, entry, 0, 4);
    System.arraycopy(time.getBytes(), 0, entry, 4, 14);
    entry[18] = (byte) type;
    entry[19] = (byte) ok;
    System.arraycopy(Utils.toByteArray(user, 4), 0, entry, 20, 4);
    System.arraycopy(Utils.hexStringToBytes(hid), 0, entry, 24, 8);
    return entry;
  }

  @Test
  public void removeLogSucceedsWithoutTheDevice() {
    // There is no connect here, yet removeLog still reports success.
    sdk.removeLog();
    result("removeLogCallBack");
  }

  @Test
  public void aKeyHasNoTasksNorLogsAndReadsInfoThroughCommand58() {
    lock.adminSecret = "DEFAULT_ADMIN_PW";
    // In key mode the user secret stays unchanged. The clock can be set and info still arrives
    // with battery 0, setTask is refused with code:10005, and readLog returns an empty list.
    connect(false);
    assertEquals("FACTORYUSERKEY00", lock.userSecret);
    Date date = new Date(1_900_000_000_000L);
    sdk.setBleClock(date);
    result("setBleClockCallBack");
    assertEquals(second(date), second(lock.clock));
    sdk.getBleInfo();
    BleInfoEntity info = (BleInfoEntity) result("getBleInfoCallBack").getObj();
    assertEquals("0102", info.getFirmwareVersion());
    assertEquals(0, info.getBatteryPower());
    sdk.setTask(Arrays.asList("1234ABCD"), null, date, date, 1);
    assertEquals("code:10005", results.get("setTaskCallBack").getMsg());
    sdk.readLog();
    assertEquals(Collections.emptyList(), result("readLogCallBack").getObj());
  }

  @Test
  public void reassemblesMultiPacketFramesAndDropsBrokenOnes() {
    connect(true);
    BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
    BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
    BluetoothGattCharacteristic notifier = gatt.getServices().get(0).getCharacteristics().get(1);
    // Per the layout in PacketCodecTest, a frame is 3 header bytes, then the length in byte 2,
    // then a trailing byte, so length 41 gives 3 + 41 + 1 = 45.
    byte[] frame = new byte[45];
    frame[0] = 59;
    frame[2] = 41;
    for (int i = 3; i < 45; i++) {
      frame[i] = (byte) i;
    }
    // Packet 2 of 3 lost: the frame is dropped, and the next packet is read as a new header.
    for (int seq : new int[] {1, 3, 1, 2, 3}) {
      // Each 20-byte packet holds a sequence number and up to 19 frame bytes, so 45 bytes take
      // packets of 19, 19 and min(19, 45 - 38) = 7.
      byte[] packet = new byte[20];
      packet[0] = (byte) seq;
      System.arraycopy(frame, (seq - 1) * 19, packet, 1, Math.min(19, 45 - (seq - 1) * 19));
      notifier.setValue(packet);
      callback.onCharacteristicChanged(gatt, notifier);
    }
    // Only the second, complete run reaches the queue. The second wait returning null after 1500
    // ms shows the broken run queued nothing.
    assertTrue(Arrays.equals(frame, ResponseQueue.waitForResponse(59, 1500)));
    assertNull(ResponseQueue.waitForResponse(59, 1500));
  }
}
