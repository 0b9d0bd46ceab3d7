/*
 * Receives one ResultBean per job, one method per job in SdkMethodInterFace, instead of a return
 * value. On failure, msg carries text such as "code:10004".
 */
package cc.makepower.blesdk;

import cc.makepower.blesdk.bean.ResultBean;

/**
 * Handed in by the host app; gets the result of each job.
 */
public interface SdkMethodInterCallBack {

  void bleConnectCallBack(ResultBean result);

  void disConnectCallBack(ResultBean result);

  void getLockCodeCallBack(ResultBean result);

  void getKeyCodeCallBack(ResultBean result);

  void getBleInfoCallBack(ResultBean result);

  void getLockStateCallBack(ResultBean result);

  void setBleClockCallBack(ResultBean result);

  void initKeyCallBack(ResultBean result);

  void initLockCodeCallBack(ResultBean result);

  /**
   * After an openLock, BleBaseTest also sees readLogCallBack carrying the unlock's log entry.
   */
  void openLockCallBack(ResultBean result);

  void readLogCallBack(ResultBean result);

  void setTaskCallBack(ResultBean result);

  void removeLogCallBack(ResultBean result);
}
