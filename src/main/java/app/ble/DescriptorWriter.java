package app.ble;

import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble2.internal.operations.OperationsProvider;
import com.polidea.rxandroidble2.internal.serialization.ConnectionOperationQueue;

import io.reactivex.Completable;

class DescriptorWriter {
    private final ConnectionOperationQueue adapterCore;

    private final OperationsProvider encoder;

    DescriptorWriter(ConnectionOperationQueue adapterCore, OperationsProvider descriptorEncoder) {
        this.adapterCore = adapterCore;
        this.encoder = descriptorEncoder;
    }

    /**
     * Encodes the descriptor and value into one operation for the adapter core, then returns the
     * result of ignoreElements() on it.
     */
    Completable writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        return this.adapterCore.queue(this.encoder.provideWriteDescriptor(descriptor, value)).ignoreElements();
    }
}
