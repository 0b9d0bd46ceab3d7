/*
 * STAND-IN, not the product: a plain stand-in for the smart lock or key, a device that does not
 * exist here. Under Robolectric it offers the lock's GATT service (ff01 to write, ff02 to notify),
 * reassembles the frames the SDK writes and answers them as the device does, from the state its
 * creator sets in the public fields: the handshake, the commands, and what the SDK sets, it keeps.
 */
package lockstub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.ralnodor.lockinterface.util.AesCipher;
import com.ralnodor.lockinterface.util.DesCipher;
import com.ralnodor.lockinterface.util.Utils;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class StandInLock {

  /** The factory key the SDK (LockCommands) encrypts 57, 75, 61 and 52 with. */
  static final byte[] DEFAULT_KEY = "YOUR_DEFAULT_KEY".getBytes();
  public static final int AES = 2;
  public static final int DESEDE = 4;

  /** 4 (3DES) for a lock, 2 (AES) for a key. */
  public int cipher = DESEDE;
  public String adminSecret;
  public String userSecret;
  /** Hardware hid, 8 bytes. */
  public byte[] hid = new byte[8];
  /** Lock-code hid, 8 bytes. */
  public byte[] lockHid = new byte[8];
  public int battery;
  public int softVer;
  public int hardVer;
  /** Spring bolt state in the high nibble, door sensor state in the low one. */
  public int doorState;
  public int installState;
  public Date clock = new Date();
  public Date validFrom = new Date();
  public Date validTo = new Date();
  /** The hids that command 55 granted, as hex. */
  public final List<String> grantedHids = new ArrayList<String>();
  /** Log entries: log id (4), time (14), operation type (1), result (1), user id (4), hid (8). */
  public final List<byte[]> logs = new ArrayList<byte[]>();

  private final SecureRandom random = new SecureRandom();
  private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
  private BluetoothGatt gatt;
  private BluetoothGattCallback callback;
  private BluetoothGattCharacteristic notifier;
  private byte[] secret;
  private int handshakeCipher;
  private byte[] k1;
  private byte[] adminSession;
  private byte[] userSession;
  private int nextLog;

  /** Answers the SDK's connectGatt on this device. */
  public void attach(BluetoothDevice device) {
    shadowOf(device).setGattConnectionInterceptor(newGatt -> {
      LockGattShadow shadow = (LockGattShadow) shadowOf(newGatt);
      shadow.lock = this;
      gatt = newGatt;
      callback = shadow.getGattCallback();
      BluetoothGattService service = new BluetoothGattService(uuid("ff00"),
          BluetoothGattService.SERVICE_TYPE_PRIMARY);
      service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ff01"),
          BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
      notifier = new BluetoothGattCharacteristic(uuid("ff02"),
          BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
      notifier.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
          BluetoothGattDescriptor.PERMISSION_WRITE));
      service.addCharacteristic(notifier);
      shadow.addDiscoverableService(service);
      // The SDK starts discovery only once connectGatt has returned to it.
      new Thread(() -> {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          return;
        }
        shadow.notifyConnection(device.getAddress());
      }).start();
    });
  }

  /** One 20-byte packet: a sequence number from 1, then 19 frame bytes. */
  synchronized void onPacket(byte[] packet) {
    if (packet[0] == 1) {
      frame.reset();
    }
    frame.write(packet, 1, packet.length - 1);
    byte[] f = frame.toByteArray();
    int len = Utils.toInt(Arrays.copyOfRange(f, 1, 3));
    if (f.length < len + 4) {
      return;
    }
    frame.reset();
    byte[] body = Arrays.copyOfRange(f, 3, 3 + len);
    if (f[len + 3] == checksum(body)) {
      try {
        answer(f[0] & 0xff, body);
      } catch (RuntimeException e) {
        // A frame the device can't read gets no answer.
        e.printStackTrace();
      }
    }
  }

  private void answer(int cmd, byte[] body) {
    byte[] p;
    switch (cmd) {
      case 0x01:
      case 0x51:
        // Handshake: the random XOR 0x5A proves the secret, then the steps 2, 3 and 4 follow.
        secret = (cmd == 0x01 ? adminSecret : userSecret).getBytes();
        handshakeCipher = cmd == 0x01 ? cipher : DESEDE;
        p = decrypt(handshakeCipher, secret, body);
        send(cmd, handshakeCipher, secret, Utils.XOR(p, p.length));
        send(cmd + 1, handshakeCipher, secret, randomBytes());
        break;
      case 0x02:
      case 0x52:
        k1 = randomBytes();
        send(cmd + 1, handshakeCipher, secret, k1);
        break;
      case 0x03:
      case 0x53:
        byte[] session = randomBytes();
        if (cmd == 0x03) {
          adminSession = session;
        } else {
          userSession = session;
        }
        send(cmd + 1, handshakeCipher, k1, session);
        break;
      case 56:
        sendPlain(cmd, concat(new byte[] {(byte) battery, 1}, Utils.toByteArray(softVer, 2),
            new byte[] {(byte) cipher}, Utils.toByteArray(hardVer, 2),
            new byte[] {(byte) installState}, hid, time(clock), time(validFrom), time(validTo)));
        break;
      case 58:
        sendPlain(cmd, concat(lockHid, new byte[] {1}, Utils.toByteArray(hardVer, 2),
            Utils.toByteArray(softVer, 2),
            new byte[] {(byte) cipher, (byte) (cipher == DESEDE ? 2 : 1), (byte) doorState,
                (byte) installState}, time(clock), hid));
        break;
      case 70:
        sendPlain(cmd, new byte[] {1});
        break;
      case 57:
        userSecret = new String(decrypt(DESEDE, DEFAULT_KEY, body), 4, 16);
        send(cmd, DESEDE, DEFAULT_KEY, new byte[] {1});
        break;
      case 75:
        send(cmd, DESEDE, DEFAULT_KEY, new byte[] {1});
        break;
      case 61:
        send(cmd, cipher, DEFAULT_KEY, new byte[] {1});
        break;
      case 52:
        adminSecret = new String(decrypt(cipher, DEFAULT_KEY, body), 0, 16);
        send(cmd, cipher, DEFAULT_KEY, new byte[] {1});
        break;
      case 59:
        clock = Utils.parseDate(new String(decrypt(cipher, adminSession, body), 0, 14));
        send(cmd, cipher, adminSession, new byte[] {1});
        break;
      case 76:
        clock = Utils.parseDate(new String(decrypt(DESEDE, userSession, body), 0, 14));
        send(cmd, DESEDE, userSession, new byte[] {1});
        break;
      case 53:
        unlock(body);
        break;
      case 54:
        sendNextLog(cmd, cipher, adminSession);
        break;
      case 55:
        // Key data (64), user id (4), pass id (1), hid (8), ...; open mode 0 starts the task.
        p = decrypt(DESEDE, userSession, body);
        if (p[83] != 0) {
          grantedHids.add(Utils.byte2HexStr(Arrays.copyOfRange(p, 69, 77)));
        }
        send(cmd, DESEDE, userSession, new byte[] {1});
        break;
      case 64:
        send(cmd, DESEDE, userSession, new byte[] {1});
        nextLog = 0;
        sendNextLog(63, DESEDE, userSession);
        break;
      case 63:
        sendNextLog(cmd, DESEDE, userSession);
        break;
      case 78:
        p = decrypt(DESEDE, userSession, body);
        validFrom = Utils.parseDate(new String(p, 0, 14));
        validTo = Utils.parseDate(new String(p, 14, 14));
        send(cmd, DESEDE, userSession, new byte[] {1});
        break;
      default:
        break;
    }
  }

  /** Command 53: a grant (user id, hid, start, end, now) under the admin secret, inside the admin
   * session; it opens only when the clock lies in the grant's window, and logs the attempt. */
  private void unlock(byte[] body) {
    byte[] p = decrypt(cipher, adminSession, body);
    int block = cipher == AES ? 16 : 8;
    byte[] grant = decrypt(cipher, adminSecret.getBytes(),
        Arrays.copyOf(p, (54 + block - 1) / block * block));
    Date start = Utils.parseDate(new String(grant, 12, 14));
    Date end = Utils.parseDate(new String(grant, 26, 14));
    int result = clock.before(start) || clock.after(end) ? 2 : 1;
    logs.add(concat(Utils.toByteArray(logs.size() + 1, 4), time(clock), new byte[] {7,
        (byte) result}, Arrays.copyOfRange(grant, 0, 4), Arrays.copyOfRange(grant, 4, 12)));
    send(53, cipher, adminSession, new byte[] {(byte) result});
    nextLog = logs.size() - 1;
    sendNextLog(54, cipher, adminSession);
  }

  private void sendNextLog(int cmd, int cipherType, byte[] key) {
    if (nextLog < logs.size()) {
      send(cmd, cipherType, key, logs.get(nextLog++));
    }
  }

  private void send(int cmd, int cipherType, byte[] key, byte[] plain) {
    sendPlain(cmd, cipherType == AES ? AesCipher.encrypt(key, plain)
        : DesCipher.encryptDesede(key, plain));
  }

  /** Frames [command][length, 2 bytes][body][XOR of the body] into notified 20-byte packets. */
  private void sendPlain(int cmd, byte[] body) {
    byte[] f = concat(new byte[] {(byte) cmd}, Utils.toByteArray(body.length, 2), body,
        new byte[] {checksum(body)});
    for (int i = 0; i * 19 < f.length; i++) {
      byte[] packet = new byte[20];
      packet[0] = (byte) (i + 1);
      System.arraycopy(f, i * 19, packet, 1, Math.min(19, f.length - i * 19));
      notifier.setValue(packet);
      callback.onCharacteristicChanged(gatt, notifier);
    }
  }

  private static byte[] decrypt(int cipherType, byte[] key, byte[] data) {
    return cipherType == AES ? AesCipher.decrypt(key, data) : DesCipher.decryptDesede(key, data);
  }

  private static byte checksum(byte[] body) {
    byte sum = 0;
    for (byte b : body) {
      sum ^= b;
    }
    return sum;
  }

  private byte[] randomBytes() {
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    return bytes;
  }

  private static byte[] time(Date date) {
    return Utils.formatDate(date).getBytes();
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.write(part, 0, part.length);
    }
    return out.toByteArray();
  }

  private static UUID uuid(String shortId) {
    return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
  }
}
