/*
 * Lists the jobs a host calls; each answers only through its like-named callback. bleConnect comes
 * first, and jobs after disConnect report code:10004.
 */
package cc.makepower.blesdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Date;
import java.util.List;

/**
 * The jobs a host app calls; each answers through one method of SdkMethodInterCallBack.
 */
public interface SdkMethodInterFace {

  /**
   * With isLock true, BleBaseTest sees the lock's user secret become keyStr; with false it is left
   * as it was.
   */
  void bleConnect(BluetoothDevice device, Context context, String keyStr, String lockStr,
      String userID, boolean isLock);

  void disConnect();

  void getLockCode();

  void getKeyCode();

  void getBleInfo();

  void getLockState();

  void setBleClock(Date currentTime);

  void initKey();

  void initLockCode(String secretCode);

  void openLock(String unlockCode, Date time_start, Date time_end);

  void setTask(List<String> shortHids, List<String> longHids, Date time_start,
      Date time_end, int validHours);

  void readLog();

  void removeLog();
}
