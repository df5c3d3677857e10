/*
 * Supplies DescriptorWriter instances to the dependency graph. get() reads the connection
 * operation queue and the operations provider from the two providers and passes them to
 * newDescriptorWriter. Each call builds a new writer; nothing is cached or shared between calls.
 */
package app.ble;

import com.polidea.rxandroidble2.internal.operations.OperationsProvider;
import com.polidea.rxandroidble2.internal.serialization.ConnectionOperationQueue;

import bleshadow.dagger.internal.Factory;
import bleshadow.javax.inject.Provider;

public final class DescriptorWriterFactory implements Factory {
    private final Provider writerProvider;

    private final Provider encoderProvider;

    public DescriptorWriterFactory(Provider writerProvider, Provider encoderProvider) {
        this.writerProvider = writerProvider;
        this.encoderProvider = encoderProvider;
    }

    public static DescriptorWriterFactory create(Provider writerProvider, Provider encoderProvider) {
        return new DescriptorWriterFactory(writerProvider, encoderProvider);
    }

    public static DescriptorWriter newDescriptorWriter(ConnectionOperationQueue adapterCore, OperationsProvider descriptorEncoder) {
        // Argument order matters: the queue comes first and the operations provider second,
        // matching the DescriptorWriter constructor.
        return new DescriptorWriter(adapterCore, descriptorEncoder);
    }

    @Override
    public DescriptorWriter get() {
        // The casts expect the first provider to yield a ConnectionOperationQueue and the second
        // an OperationsProvider.
        return newDescriptorWriter((ConnectionOperationQueue)this.writerProvider.get(), (OperationsProvider)this.encoderProvider.get());
    }
}
