/*
 * Part of the stand-in lock (see StandInLock): a Robolectric shadow of BluetoothGatt that hands
 * every packet the SDK writes to the stand-in lock attached to that link.
 */
package lockstub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class LockGattShadow extends ShadowBluetoothGatt {

  StandInLock lock;

  @Implementation
  @Override
  protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
    boolean written = super.writeCharacteristic(characteristic);
    if (written && lock != null) {
      lock.onPacket(characteristic.getValue());
    }
    return written;
  }
}
