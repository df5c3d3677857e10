/*
 * Builds one GattCallback bound to a client and context and hands out that same instance as a
 * plain BluetoothGattCallback.
 */
package app.dfu2;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

public final class GattCallbackProvider {
    private final BluetoothGattCallback callback;

    public GattCallbackProvider(Context context, DfuClient client) {
        this.callback = new GattCallback(client, context);
    }

    public final BluetoothGattCallback getCallback() {
        return this.callback;
    }

}
