package app.ble2;

import android.bluetooth.BluetoothGatt;

import logging.Logger;

import g6.o0_2;

import java.lang.reflect.Method;

import app.ble.i1_2;

import app.update.rx.k_2;
import app.update.rx.q_2;

/**
 * Keeps the gatt it was handed so refreshCache has a target; until a has run, gatt is null.
 */
public class GattCacheRefresher implements o0_2 {

  private BluetoothGatt gatt;

  @Override
  public k_2 a(BluetoothGatt gatt, i1_2 bleCallback, q_2 options) {
    this.gatt = gatt;

    return k_2.V(gatt);
  }

  /**
   * Every failure, including a null gatt or a missing refresh method, is logged and swallowed
   * rather than thrown.
   */
  public void refreshCache() {
    try {
      BluetoothGatt localBluetoothGatt = gatt;
      // BluetoothGatt.refresh() is hidden, so it is called by reflection to clear the device cache
      Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
      if (localMethod != null) {
        Logger.info("refresh device cache");
        localMethod.invoke(localBluetoothGatt);
      }
    } catch (Exception localException) {
      Logger.error(localException);
    }
  }
}
