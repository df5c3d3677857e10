package app.ble;

import android.bluetooth.BluetoothGattDescriptor;

class DescriptorWriter {
    private final o6.d_2 adapterCore;

    private final m6.i_2 encoder;

    DescriptorWriter(o6.d_2 adapterCore, m6.i_2 descriptorEncoder) {
        this.adapterCore = adapterCore;
        this.encoder = descriptorEncoder;
    }

    /**
     * Encodes the descriptor and value into one operation for the adapter core, then returns the
     * result of T() on it.
     */
    u6.a_2 writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        return this.adapterCore.b(this.encoder.c(descriptor, value)).T();
    }
}
