/*
 * When the queued GATT step succeeds, calls refreshCache on the same GattCacheRefresher that was
 * queued; invoke casts the untyped argument to BluetoothGatt so it can serve as a consumer.
 */
package app.ble2;

import android.bluetooth.BluetoothGatt;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class GattConnectedHandler extends Lambda implements Function1 {
    final GattCacheRefresher refresher;

    GattConnectedHandler(GattCacheRefresher refresher) {
        super(1);
        this.refresher = refresher;
    }

    public final void onGattReady(BluetoothGatt gatt) {
        this.refresher.refreshCache();
    }

    @Override
    public Object invoke(Object o) {
        onGattReady((BluetoothGatt) o);
        return Unit.INSTANCE;
    }
}
