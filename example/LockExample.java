/*
 * Runs every SDK job once against a StandInLock wired to a Robolectric Bluetooth device and prints
 * each callback's result. The system property example.key picks the mode: when it is absent the
 * run connects as a lock with DESEDE on the lock, and when it is set it connects as a key with
 * AES. A dynamic proxy implements SdkMethodInterCallBack, so each callback goes to print, and
 * print uses describe to render lists and bean objects field by field. The jobs are called in
 * order after bleConnect, and disConnect comes last.
 */
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cc.makepower.blesdk.SdkMethodInterCallBack;
import cc.makepower.blesdk.bean.ResultBean;

import com.ralnodor.android.blesdk.BleBase;
import com.ralnodor.lockinterface.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lockstub.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, no test: runs every job on the stand-in lock and prints each callback.
 * Start: mvn -q test -Dtest=LockExample   (add -Dexample.key=true to talk to a key instead)
 */
@RunWith(RobolectricTestRunner.class)
public class LockExample {

  @Test
  public void run() {
    // Boolean.getBoolean is false when the property is absent, so without -Dexample.key=true the
    // run talks to a lock.
    boolean isLock = !Boolean.getBoolean("example.key");
    StandInLock lock = new StandInLock();
    // The cipher is paired with isLock the same way BleBaseTest.connect pairs them: DESEDE for a
    // lock, AES for a key.
    lock.cipher = isLock ? StandInLock.DESEDE : StandInLock.AES;
    lock.adminSecret = "DEFAULT_ADMIN_PW";
    lock.userSecret = "FACTORYUSERKEY00";
    lock.hid = Utils.hexStringToBytes("3A5F0000000C0DE1");
    lock.lockHid = Utils.hexStringToBytes("00000000DEADBEEF");
    lock.battery = 87;
    lock.softVer = 0x0102;
    lock.hardVer = 0x0200;
    lock.doorState = 0x22;
    lock.installState = 1;

    Context context = RuntimeEnvironment.getApplication();
    BluetoothDevice device = context.getSystemService(BluetoothManager.class).getAdapter()
        .getRemoteDevice("00:11:22:33:44:55");
    // The lock is attached before bleConnect so the link opened there has a lock answering on it.
    lock.attach(device);
    // Every callback method name and its single ResultBean argument go to print; returning null
    // suits the void callback methods.
    BleBase sdk = new BleBase((SdkMethodInterCallBack) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {SdkMethodInterCallBack.class},
        (proxy, method, args) -> {
          print(method.getName(), (ResultBean) args[0]);
          return null;
        }));

    // The window runs from one hour before now to one hour after; in BleBaseTest a window like
    // this opens, while one near the epoch fails.
    Date now = new Date();
    Date start = new Date(now.getTime() - 3600_000L);
    Date end = new Date(now.getTime() + 3600_000L);
    // Later jobs rely on this link; after disConnect the tests see code:10004.
    sdk.bleConnect(device, context, "KEYSECRET0000001", "LOCKSECRET000001", "0102", isLock);
    sdk.getLockCode();
    sdk.getKeyCode();
    sdk.getBleInfo();
    sdk.getLockState();
    sdk.setBleClock(now);
    sdk.initKey();
    sdk.initLockCode("1122334455667788");
    sdk.openLock("00000000DEADBEEF", start, end);
    // Per BleBaseTest, "1234ABCD" is stored as "000000001234ABCD" and "AB12" as
    // "AB12000000000000", and validHours 24 makes the lock's validity span 24 h.
    sdk.setTask(Arrays.asList("1234ABCD"), Arrays.asList("AB12"), start, end, 24);
    sdk.readLog();
    sdk.removeLog();
    sdk.disConnect();
    System.out.println("lock now holds granted hids " + lock.grantedHids);
  }

  private static void print(String callback, ResultBean result) {
    System.out.println(callback + ": ret=" + result.isRet() + " msg=" + result.getMsg() + " obj="
        + describe(result.getObj()));
  }

  private static String describe(Object obj) {
    // Each list entry goes on its own indented line, and describe recurses so a list of beans
    // renders field by field.
    if (obj instanceof List) {
      StringBuilder lines = new StringBuilder("[");
      for (Object entry : (List<?>) obj) {
        lines.append("\n    ").append(describe(entry));
      }
      return lines.append(" ]").toString();
    }
    // Only classes in cc.makepower.blesdk.bean are opened by reflection; anything else, null
    // included, goes through String.valueOf, so null prints as "null".
    if (obj == null || !obj.getClass().getName().startsWith("cc.makepower.blesdk.bean.")) {
      return String.valueOf(obj);
    }
    StringBuilder fields = new StringBuilder("{");
    for (Field field : obj.getClass().getDeclaredFields()) {
      // Bean fields are private, so reading them needs setAccessible.
      field.setAccessible(true);
      try {
        fields.append(' ').append(field.getName()).append('=').append(field.get(obj));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return fields.append(" }").toString();
  }
}
