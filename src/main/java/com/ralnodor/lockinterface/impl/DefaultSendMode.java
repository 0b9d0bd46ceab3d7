/*
 * Implements the send side of the framing that BleConnection reassembles. A payload goes out as
 * 20-byte writes on the shared connection's write characteristic, each led by a sequence byte
 * starting at 1. Payloads of 20 bytes or more are zero-padded to a multiple of 19; shorter ones
 * fit in a single packet. writeLog only prints the given text.
 */
package com.ralnodor.lockinterface.impl;

import android.bluetooth.BluetoothGattCharacteristic;

import com.ralnodor.lockinterface.callback.ISendModeInterface;

public final class DefaultSendMode implements ISendModeInterface {

  /**
   * Returns false for null input. Otherwise it returns the result of the last write attempted.
   */
  private static boolean sendBytes(byte[] bytes) {
    boolean ret = false;
    BleConnection connection = BleConnection.getInstance();
    if (bytes != null && connection != null) {
      BluetoothGattCharacteristic writeCharacteristic = connection.getWriteCharacteristic();
      try {
        int len = bytes.length;
        if (len >= 20) {
          // split into 20-byte packets: 1-byte sequence number followed by 19 data bytes
          int pcount = (len % 19 == 0) ? len / 19 : ((len / 19) + 1);
          byte[] datas = new byte[pcount * 19];
          System.arraycopy(bytes, 0, datas, 0, len);
          for (int i = 1; i <= pcount; i++) {
            byte[] writeBuffer = new byte[20];
            writeBuffer[0] = (byte) i;
            System.arraycopy(datas, (i - 1) * 19, writeBuffer, 1, 19);
            writeCharacteristic.setValue(writeBuffer);
            // 等待上一包发完
            Thread.sleep(35);
            // Stops at the first write the stack refuses and returns false.
            ret = connection.writeData(writeCharacteristic);
            if (!ret) {
              break;
            }
          }
        } else {
          // Up to 19 bytes fit after the sequence byte 1, and the rest of the 20-byte packet stays
          // zero.
          byte[] writeBuffer = new byte[20];
          writeBuffer[0] = 1;
          System.arraycopy(bytes, 0, writeBuffer, 1, bytes.length);
          writeCharacteristic.setValue(writeBuffer);
          // 等待上一包发完
          connection.waitForWriteDone(200);
          ret = connection.writeData(writeCharacteristic);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  @Override
  public boolean sendData(byte[] datas) {
    return sendBytes(datas);
  }

  @Override
  public void writeLog(String trxCode) {
    System.out.println(trxCode);
  }

}
