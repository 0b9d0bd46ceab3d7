/*
 * Connects to a lock or key over the shared BleConnection, then serves each SDK call by running
 * one LockCommands operation and passing its ResultBean to the matching SdkMethodInterCallBack
 * method. bleConnect must run first, because it stores the connection flag, device type, key and
 * lock strings and user ID that later commands pass along. The class registers itself as the
 * connection's callback, so when the link drops, close() reports the disconnect and clears the
 * flag, and later commands then receive conn as false.
 */
package com.ralnodor.android.blesdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cc.makepower.blesdk.SdkMethodInterCallBack;
import cc.makepower.blesdk.SdkMethodInterFace;
import cc.makepower.blesdk.bean.ResultBean;

import com.ralnodor.lockinterface.bean.ResultLogHolder;
import com.ralnodor.lockinterface.callback.IConnectCallback;
import com.ralnodor.lockinterface.impl.BleConnection;
import com.ralnodor.lockinterface.b.LockCommands;
import com.ralnodor.lockinterface.util.Utils;

import java.util.Date;
import java.util.List;

public class BleBase implements SdkMethodInterFace, IConnectCallback {

  private LockCommands lockCommands = LockCommands.getInstance();
  private SdkMethodInterCallBack callBack;

  private BleConnection connection = BleConnection.getInstance();

  public BleBase(SdkMethodInterCallBack mCallBack) {
    this.callBack = mCallBack;
  }

  /**
   * Holds the result of the last connect and is passed to every command; close() resets it.
   */
  private boolean conn = false;
  /**
   * Set to 2 when bleConnect is told the device is a lock, otherwise 1; passed to every command
   * that takes a device type.
   */
  private int devType;
  private String secretKey;
  private String secretLock;
  /**
   * Parsed from the hex string given to bleConnect, via its bytes, into an int.
   */
  private int userID;

  /**
   * With no callback nothing is reported and the method returns at once. A null device is reported
   * as ret false. If an exception is thrown before the result is set, ret also stays false, even
   * though the link may already be open.
   */
  public void bleConnect(BluetoothDevice device, Context context, String keyStr, String lockStr,
      String userID, boolean isLock) {
    ResultBean resultBean = new ResultBean();
    resultBean.setRet(false);
    if (callBack != null) {
      try {
        if (device != null) {
          if (isLock) {
            devType = 2;
          } else {
            devType = 1;
          }
          connection.setConnectCallback(this);
          // Blocks the calling thread for up to 10 * 1000 = 10000 ms while the link and service
          // discovery complete.
          conn = connection.connect(context, device, 10 * 1000);
          if (conn) {
            secretKey = keyStr;
            secretLock = lockStr;
            this.userID = Utils.toInt(Utils.hexStringToBytes(userID));
            if (devType == 2) {
              // Binding runs straight after connecting, and only for the lock type (devType 2). A
              // failed bind only fills in the message; ret still follows conn, so the caller can
              // get ret true together with a bind error text.
              ResultBean initKey = lockCommands.bindDevice(conn, keyStr, this.userID);
              if (!initKey.isRet()) {
                resultBean.setMsg("初始化钥匙:" + initKey.getMsg());
              }
            }
          }
          resultBean.setRet(conn);
          // Runs after every attempt with a non-null device, whether or not the connection
          // succeeded.
          lockCommands.clearSession();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      resultBean.setMsg("code:10005");
      return;
    }
    callBack.bleConnectCallBack(resultBean);
  }

  public void disConnect() {
    connection.disconnect();
  }

  public void getLockCode() {
    ResultBean resultBean = LockCommands.readPtHid(conn);
    callBack.getLockCodeCallBack(resultBean);
  }

  public void getKeyCode() {
    ResultBean resultBean = lockCommands.readDevHid(conn);
    callBack.getKeyCodeCallBack(resultBean);
  }

  public void getBleInfo() {
    ResultBean resultBean = LockCommands.readBleInfo(conn, devType);
    callBack.getBleInfoCallBack(resultBean);
  }

  public void getLockState() {
    ResultBean result = LockCommands.readLockState(conn);
    callBack.getLockStateCallBack(result);
  }

  public void setBleClock(Date currentTime) {
    ResultBean ret = lockCommands.syncLockTime(conn, devType, secretKey, secretLock, currentTime);
    callBack.setBleClockCallBack(ret);
  }

  public void initKey() {
    ResultBean result = lockCommands.bindDevice(conn, secretKey, userID);
    callBack.initKeyCallBack(result);
  }

  public void initLockCode(String secretCode) {
    ResultBean ret = lockCommands.setAdminKey(conn, devType, secretCode, secretLock);
    callBack.initLockCodeCallBack(ret);
  }

  /**
   * The grant result is reported first. If the grant also returned log entries, they go to
   * readLogCallBack with ret true. With no entries, no log callback is made.
   */
  public void openLock(String unlockCode, Date time_start, Date time_end) {
    ResultLogHolder holder = lockCommands
        .grantTimedAccess(conn, devType, unlockCode, time_start, time_end, secretLock, userID);
    callBack.openLockCallBack(holder.getResult());
    List logs = holder.getLogs();
    if (logs != null && logs.size() > 0) {
      ResultBean ret = new ResultBean();
      ret.setRet(true);
      ret.setObj(logs);
      callBack.readLogCallBack(ret);
    }
  }

  public void setTask(List<String> shortHids, List<String> longHids, Date time_start,
      Date time_end, int validHours) {
    ResultBean result = lockCommands
        .grantAccess(conn, devType, shortHids, longHids, time_start, time_end, validHours,
            secretKey, secretLock, userID);
    callBack.setTaskCallBack(result);
  }

  public void readLog() {
    ResultBean result = lockCommands.readLogs(conn, devType, secretKey, userID);
    callBack.readLogCallBack(result);
  }

  /**
   * Reports success without sending any command to the device.
   */
  public void removeLog() {
    ResultBean ret = new ResultBean();
    ret.setRet(true);
    callBack.removeLogCallBack(ret);
  }

  /**
   * Called by BleConnection.closeGatt once the link has dropped; it reports the disconnect and
   * marks the session as not connected.
   */
  @Override
  public void close() {
    ResultBean ret = new ResultBean();
    ret.setRet(true);
    callBack.disConnectCallBack(ret);
    conn = false;
  }
}
