package app.ble2;

import android.bluetooth.BluetoothGatt;

import logging.Logger;

import com.polidea.rxandroidble2.RxBleCustomOperation;

import java.lang.reflect.Method;

import com.polidea.rxandroidble2.internal.connection.RxBleGattCallback;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Keeps the gatt it was handed so refreshCache has a target; until asObservable has run, gatt is null.
 */
public class GattCacheRefresher implements RxBleCustomOperation<BluetoothGatt> {

  private BluetoothGatt gatt;

  @Override
  public Observable<BluetoothGatt> asObservable(BluetoothGatt gatt, RxBleGattCallback bleCallback, Scheduler options) {
    this.gatt = gatt;

    return Observable.just(gatt);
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
