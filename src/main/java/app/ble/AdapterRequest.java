/*
 * Builds one cold connection stream per request. A ConnectionComponent is configured from the
 * ConnectionSetup flags, and the stream waits for the component's connect operation on the client
 * operation queue. It then emits the component's connection object and merges in disconnection
 * events from its GATT callback. The component's subscription watchers are told when the stream is
 * subscribed and again when it ends. Subscribing and disposing both happen on the injected
 * scheduler.
 */
package app.ble;

import java.util.Set;

import com.polidea.rxandroidble2.ConnectionSetup;
import com.polidea.rxandroidble2.internal.connection.ConnectionComponent;
import com.polidea.rxandroidble2.internal.connection.ConnectionSubscriptionWatcher;
import com.polidea.rxandroidble2.internal.connection.Connector;
import com.polidea.rxandroidble2.internal.serialization.ClientOperationQueue;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

public class AdapterRequest implements Connector {
    final ConnectionComponent.Builder builderFactory;
    final Scheduler scheduler;
    private final ClientOperationQueue adapterSource;

    public AdapterRequest(ClientOperationQueue adapterSource, ConnectionComponent.Builder builderFactory, Scheduler scheduler) {
        this.adapterSource = adapterSource;
        this.builderFactory = builderFactory;
        this.scheduler = scheduler;
    }

    /**
     * Calls onConnectionSubscribed on each watcher in the set's iteration order; the disposable is
     * passed through but not read.
     */
    private static void notifySubscribed(Set<ConnectionSubscriptionWatcher> tasks, Disposable disposable) {
        for (ConnectionSubscriptionWatcher task : tasks) {
            task.onConnectionSubscribed();
        }
    }

    private static void notifyUnsubscribed(Set<ConnectionSubscriptionWatcher> tasks) {
        for (ConnectionSubscriptionWatcher task : tasks) {
            task.onConnectionUnsubscribed();
        }
    }

    private ObservableSource buildOperation(final ConnectionSetup request) {
        final ConnectionComponent builder = builderFactory.autoConnect(request.autoConnect)
                .suppressOperationChecks(request.suppressOperationCheck)
                .operationTimeout(request.operationTimeout)
                .build();


        // The set is read once, so the same watchers that heard onConnectionSubscribed also hear
        // onConnectionUnsubscribed in doFinally.
        final Set<ConnectionSubscriptionWatcher> tasks = builder.connectionSubscriptionWatchers();
        // delaySubscription subscribes the queued connect operation first; the fromCallable and
        // disconnect streams start only after it emits or completes. doFinally runs on completion,
        // on error or on dispose.
        return createTrigger(builder)
                .mergeWith(observeDisconnections(builder))
                .delaySubscription(enqueueConnectOperation(builder))
                .doOnSubscribe(disposable -> notifySubscribed(tasks, (Disposable) disposable))
                .doFinally(() -> notifyUnsubscribed(tasks))
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler);
    }

    static Observable observeDisconnections(ConnectionComponent builder) {
        return builder.gattCallback().observeDisconnect();
    }

    static Observable createTrigger(ConnectionComponent builder) {
        return Observable.fromCallable(builder::rxBleConnection);
    }

    @Override
    public Observable prepareConnection(final ConnectionSetup request) {
        // defer builds a fresh component for each subscriber; without it, every subscriber of one
        // returned Observable would share a single component built at call time.
        return Observable.defer(() -> buildOperation(request));
    }

    Observable enqueueConnectOperation(ConnectionComponent builder) {
        return adapterSource.queue(builder.connectOperation());
    }

}
