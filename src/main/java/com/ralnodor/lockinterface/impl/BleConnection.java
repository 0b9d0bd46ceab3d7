/*
 * Keeps one GATT link and turns its asynchronous callbacks into blocking calls and whole messages.
 * connect waits until onServicesDiscovered has found the write characteristic and enabled
 * notifications on the read characteristic. writeData sets the writing flag, the GATT write,
 * descriptor and data callbacks clear it, and waitForWriteDone polls it. Notifications and reads
 * share one reassembly scheme: a first packet carries a length field in bytes 2–3, numbered
 * continuation packets follow, and each complete message goes to ResponseQueue. A disconnect
 * closes the GATT handle and informs the registered IConnectCallback.
 */
package com.ralnodor.lockinterface.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.ralnodor.lockinterface.callback.IConnectCallback;
import com.ralnodor.lockinterface.b.ResponseQueue;
import com.ralnodor.lockinterface.util.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public final class BleConnection {

  /**
   * Null before connect, after a connect times out, and after closeGatt.
   */
  private BluetoothGatt gatt;

  /**
   * Set during service discovery; DefaultSendMode writes every outgoing packet through it.
   */
  private BluetoothGattCharacteristic writeCharacteristic;

  /**
   * Set on the caller's thread and cleared from GATT callbacks, so it is volatile for the polling
   * in waitForWriteDone.
   */
  private volatile boolean writing = false;

  private ResponseQueue responseQueue = ResponseQueue.getInstance();

  /**
   * True when the next incoming packet starts a new message rather than continuing one.
   */
  private boolean firstPacket = true;

  /**
   * Sized to expectedLength when a multi-packet message begins.
   */
  private byte[] receiveBuffer = null;

  private boolean notifyEnabled = false;
  /**
   * Total message size, taken as the length field plus 4.
   */
  private int expectedLength = 0;

  private int receivedLength = 0;
  /**
   * Set only in onServicesDiscovered and cleared in closeGatt; connect polls it from another
   * thread.
   */
  private volatile boolean connected = false;
  private IConnectCallback connectCallback = null;
  /**
   * Created eagerly, so every caller shares one link and one reassembly state.
   */
  private static BleConnection instance = new BleConnection();

  private BleConnection() {
  }

  public BluetoothGattCharacteristic getWriteCharacteristic() {
    return writeCharacteristic;
  }

  public static BleConnection getInstance() {
    return instance;
  }

  public void setConnectCallback(IConnectCallback connectCallback) {
    this.connectCallback = connectCallback;
  }

  /**
   * Returns true at once if already connected. Otherwise polls every 2 ms until
   * onServicesDiscovered sets connected, giving up after timeout ms, and blocks the calling thread
   * meanwhile. A link that gives up is closed, so the next connect opens a new one.
   */
  public boolean connect(Context context, BluetoothDevice device, long timeout) {
    if (connected) {
      return true;
    }
    // autoConnect false asks for a direct connection attempt. Success is signalled only later,
    // through gattCallback.
    gatt = device.connectGatt(context, false, gattCallback);
    // 等待连接成功
    long start = System.currentTimeMillis();
    while (true) {
      if (connected) {
        return true;
      }
      // Closing here drops the half-open handle, so a late discovery callback cannot mark this
      // attempt as connected.
      if (System.currentTimeMillis() - start > timeout) {
        if (gatt != null) {
          gatt.close();
        }
        gatt = null;
        return false;
      }
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only requests the disconnect. The handle is closed and the callback informed when
   * STATE_DISCONNECTED arrives and calls closeGatt.
   */
  public void disconnect() {
    try {
      if (gatt == null) {
        return;
      }
      gatt.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs when the link reports a disconnect. It clears the handle, waits 200 ms, clears connected
   * and then notifies the callback. With no callback registered, only the state is reset.
   */
  public void closeGatt() {
    try {
      if (gatt != null) {
        gatt.close();
      }
      gatt = null;
      Thread.sleep(200);
      connected = false;
      System.out.println(connectCallback);
      if (connectCallback == null) {
        return;
      }
      connectCallback.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Requires a live gatt. A new write sets firstPacket, so the next packet received is read as the
   * start of a new message and any partly built one is abandoned.
   */
  public boolean writeData(BluetoothGattCharacteristic characteristic) {
    if (!firstPacket) {
      firstPacket = true;
    }
    writing = true;
    return gatt.writeCharacteristic(characteristic);
  }

  /**
   * Polls every 10 ms, at most 19 times (about 190 ms), while writing is set. It returns false
   * only when all polls ran out.
   */
  public boolean waitForWriteDone(int timeout) {
    int count = 20;
    while (--count > 0 && writing) {
      try {
        Thread.sleep(10L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    if (count > 0) {
      return true;
    }
    return false;
  }

  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

    // Every read or write completion clears writing, whatever its status, which ends a
    // waitForWriteDone wait.
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
        int status) {
      writing = false;
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
        int status) {
      writing = false;
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
        int status) {
      writing = false;
    }

    // Service discovery is started on connect, and its callback is what finally sets connected. A
    // disconnect tears everything down through closeGatt.
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      try {
        switch (newState) {
          case BluetoothProfile.STATE_CONNECTED:
            Thread.sleep(5);
            if (BleConnection.this.gatt != null) {
              BleConnection.this.gatt.discoverServices();
            }
            break;
          case BluetoothProfile.STATE_DISCONNECTED: {
            System.out.println("断开连接");
            closeGatt();
            return;
          }
          default:
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Example: a first packet of 20 bytes whose length field is 30 gives expectedLength 34; its 19
    // bytes after the sequence byte are buffered. The next packet has datas[0] = 2, and 2 * 19 =
    // 38 >= 34, so it is the last one. It supplies the remaining 15 bytes, and the 34-byte message
    // is handed on.
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic character) {
      try {
        byte[] datas = character.getValue();
        if (firstPacket) {
          // A first packet needs at least 4 bytes to hold the sequence byte and the length field.
          if (datas == null || datas.length < 4) {
            resetReceiveState();
            return;
          }
          expectedLength = Utils.toInt(Arrays.copyOfRange(datas, 2, 4)) + 4;
          // A message that fits in one packet is delivered as everything after the sequence byte,
          // including any padding to the end of the packet.
          if (expectedLength < 20) {
            byte[] subDatas = Arrays.copyOfRange(datas, 1, datas.length);
            responseQueue.onReceive(subDatas);
          } else {
            // Rejects a first packet that carries more bytes than the whole message.
            if (datas.length - 1 > expectedLength) {
              resetReceiveState();
              return;
            }
            firstPacket = false;
            receiveBuffer = new byte[expectedLength];
            receivedLength = datas.length - 1;
            System.arraycopy(datas, 1, receiveBuffer, 0, receivedLength);
          }
        } else {
          if (datas == null || datas.length < 1 || receiveBuffer == null) {
            resetReceiveState();
            return;
          }
          // Byte 0 is the sender's sequence number, starting at 1. Each packet carries 19 data
          // bytes, so count * 19 >= expectedLength marks the final packet.
          int count = datas[0];
          int remaining = expectedLength - receivedLength;
          if (count * 19 >= expectedLength) {
            // The final packet must hold all the remaining bytes; otherwise the message is
            // dropped.
            if (remaining < 0 || remaining > datas.length - 1) {
              resetReceiveState();
              return;
            }
            System.arraycopy(datas, 1, receiveBuffer, receivedLength,
                expectedLength - receivedLength);
            byte[] subs = Arrays.copyOfRange(receiveBuffer, 0, expectedLength);
            firstPacket = true;
            receivedLength = 0;
            expectedLength = 0;
            responseQueue.onReceive(subs);
          } else {
            // A middle packet may not run past the expected end.
            if (datas.length - 1 > remaining) {
              resetReceiveState();
              return;
            }
            System.arraycopy(datas, 1, receiveBuffer, receivedLength, datas.length - 1);
            receivedLength += datas.length - 1;
          }
        }
        // Clearing writing on a handled packet lets an incoming reply also end a wait for write
        // completion. The early returns above skip this.
        writing = false;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Applies the same reassembly as onCharacteristicChanged to values from reads. A failed read
    // leaves the receive state untouched.
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
        int status) {
      try {
        if (status != BluetoothGatt.GATT_SUCCESS) {
          return;
        }
        byte[] datas = characteristic.getValue();
        if (firstPacket) {
          if (datas == null || datas.length < 4) {
            resetReceiveState();
            return;
          }
          expectedLength = Utils.toInt(Arrays.copyOfRange(datas, 2, 4)) + 4;
          if (expectedLength < 20) {
            byte[] subDatas = Arrays.copyOfRange(datas, 1, datas.length);
            responseQueue.onReceive(subDatas);
          } else {
            if (datas.length - 1 > expectedLength) {
              resetReceiveState();
              return;
            }
            firstPacket = false;
            receiveBuffer = new byte[expectedLength];
            receivedLength = datas.length - 1;
            System.arraycopy(datas, 1, receiveBuffer, 0, receivedLength);
          }
        } else {
          if (datas == null || datas.length < 1 || receiveBuffer == null) {
            resetReceiveState();
            return;
          }
          int count = datas[0];
          int remaining = expectedLength - receivedLength;
          if (count * 19 >= expectedLength) {
            if (remaining < 0 || remaining > datas.length - 1) {
              resetReceiveState();
              return;
            }
            System.arraycopy(datas, 1, receiveBuffer, receivedLength,
                expectedLength - receivedLength);
            byte[] subs = Arrays.copyOfRange(receiveBuffer, 0, expectedLength);
            firstPacket = true;
            receivedLength = 0;
            expectedLength = 0;
            responseQueue.onReceive(subs);
          } else {
            if (datas.length - 1 > remaining) {
              resetReceiveState();
              return;
            }
            System.arraycopy(datas, 1, receiveBuffer, receivedLength, datas.length - 1);
            receivedLength += datas.length - 1;
          }
        }
        writing = false;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // connected is set only when both the write characteristic was found and the notification
    // descriptor write was accepted. Otherwise connect keeps polling until it times out.
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      try {
        if (status != BluetoothGatt.GATT_SUCCESS) {
          return;
        }
        boolean writeOk = false;
        List<BluetoothGattService> serviceList = getSupportedServices();
        if (serviceList != null) {
          for (BluetoothGattService service : serviceList) {
            List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
              String uuid = gattCharacteristic.getUuid().toString();
              if ("0000ff01-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(uuid)) {
                writeCharacteristic = gattCharacteristic;
                System.out.println("写数据");
                writeOk = true;
              }
              if ("0000ff02-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(uuid)) {
                System.out.println("读数据");
                // Enabling notifications needs both the local flag and a write of
                // ENABLE_NOTIFICATION_VALUE to the configuration descriptor.
                BleConnection.this.gatt.setCharacteristicNotification(gattCharacteristic, true);
                BluetoothGattDescriptor descriptor = gattCharacteristic
                    .getDescriptor(UUID.fromString(Constants.CLIENT_CHARACTERISTIC_CONFIG));
                if (descriptor != null) {
                  descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                  // Set before the descriptor write so that onDescriptorWrite clears it when the
                  // write completes.
                  writing = true;
                  notifyEnabled = BleConnection.this.gatt.writeDescriptor(descriptor);
                } else {
                  notifyEnabled = false;
                }
                if (notifyEnabled) {
                  try {
                    // Gives the descriptor write 100 ms to complete before discovery is reported
                    // as finished.
                    Thread.sleep(100L);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                }
              }
            }
          }
          if (writeOk && notifyEnabled) {
            connected = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private List<BluetoothGattService> getSupportedServices() {
    return gatt == null ? null : gatt.getServices();
  }

  /**
   * Drops any partial message so the next packet is parsed as the first packet of a new message.
   */
  private void resetReceiveState() {
    firstPacket = true;
    receiveBuffer = null;
    receivedLength = 0;
    expectedLength = 0;
  }

}
