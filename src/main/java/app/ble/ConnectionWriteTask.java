/*
 * Queues the held disconnect operation on the client operation queue whenever a connection is
 * unsubscribed. Its result and any error are dropped by empty consumers, and subscribing to a
 * connection triggers nothing.
 */
package app.ble;

import com.polidea.rxandroidble2.internal.connection.ConnectionSubscriptionWatcher;
import com.polidea.rxandroidble2.internal.operations.DisconnectOperation;
import com.polidea.rxandroidble2.internal.serialization.ClientOperationQueue;

import io.reactivex.internal.functions.Functions;

class ConnectionWriteTask implements ConnectionSubscriptionWatcher {
    private final ClientOperationQueue adapter;

    private final DisconnectOperation packet;

    ConnectionWriteTask(ClientOperationQueue adapter, DisconnectOperation packet) {
        this.adapter = adapter;
        this.packet = packet;
    }

    @Override
    public void onConnectionUnsubscribed() {
        // Subscribes at once and keeps no handle, so onConnectionSubscribed() has nothing to stop.
        this.adapter.queue(this.packet).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * Intentionally empty: only the unsubscribe side does work.
     */
    @Override
    public void onConnectionSubscribed() {
    }
}
