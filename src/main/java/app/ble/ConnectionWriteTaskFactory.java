/*
 * Supplies ConnectionWriteTask instances to the dependency graph. get() reads the operation queue
 * and the disconnect operation from the two providers, casts them and passes them to newTask. Each
 * call creates a new task, and the providers are queried again each time.
 */
package app.ble;

import com.polidea.rxandroidble2.internal.operations.DisconnectOperation;
import com.polidea.rxandroidble2.internal.serialization.ClientOperationQueue;

import bleshadow.dagger.internal.Factory;
import bleshadow.javax.inject.Provider;

public final class ConnectionWriteTaskFactory implements Factory {
    private final Provider adapterProvider;

    private final Provider packetProvider;

    public ConnectionWriteTaskFactory(Provider adapterProvider, Provider packetProvider) {
        this.adapterProvider = adapterProvider;
        this.packetProvider = packetProvider;
    }

    public static ConnectionWriteTaskFactory create(Provider adapterProvider, Provider packetProvider) {
        return new ConnectionWriteTaskFactory(adapterProvider, packetProvider);
    }

    public static ConnectionWriteTask newTask(ClientOperationQueue adapter, DisconnectOperation packet) {
        return new ConnectionWriteTask(adapter, packet);
    }

    @Override
    public ConnectionWriteTask get() {
        // The casts assume the first provider yields a ClientOperationQueue and the second a
        // DisconnectOperation; any other type throws ClassCastException here.
        return newTask((ClientOperationQueue)this.adapterProvider.get(), (DisconnectOperation)this.packetProvider.get());
    }
}
