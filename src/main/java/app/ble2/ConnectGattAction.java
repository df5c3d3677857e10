package app.ble2;

import android.os.Handler;
import android.os.HandlerThread;

import com.polidea.rxandroidble2.RxBleConnection;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.functions.Consumer;

/**
 * Stores the connection for later steps, queues the cache refresh, and passes the connection on
 * after 300 ms.
 */
final class ConnectGattAction extends Lambda implements Function1 {
    final ObjectRef connection;
    final GattCacheRefresher refresher;

    /**
     * Emits exactly one connection and completes, so the following flatMap runs once.
     */
    private static final void emitConnection(ObservableEmitter emitter, ObjectRef connection) {
        emitter.onNext(connection.element);
        emitter.onComplete();
    }

    ConnectGattAction(ObjectRef connection, GattCacheRefresher refresher) {
        super(1);
        this.connection = connection;
        this.refresher = refresher;
    }

    public final Observable<RxBleConnection> invoke(RxBleConnection rxBleCon) {
        this.connection.element = rxBleCon;
        // The queued result is subscribed separately and not awaited.
        Observable queued = rxBleCon.queue(this.refresher);
        Function1 onGattReady = new GattConnectedHandler(this.refresher);
        Consumer readyConsumer = (v) -> onGattReady.invoke(v);
        Function1 onGattError = GattErrorLogger.INSTANCE;
        queued.subscribe(readyConsumer, (v) -> onGattError.invoke(v));
        // Emission is delayed 300 ms on a newly started thread, which quits once it has emitted.
        // This delay is the only spacing between the queued operation and the next step.
        return Observable.create(e -> {
            // Hands the connection on after a short delay, from a dedicated thread
            HandlerThread handlerThread = new HandlerThread("getBatteryAndFWVersionThread");
            handlerThread.start();
            (new Handler(handlerThread.getLooper())).postDelayed(() -> {
                emitConnection(e, connection);
                handlerThread.quitSafely();
            }, 300L);
        });
    }

    @Override
    public Object invoke(Object o) {
        return invoke((RxBleConnection) o);
    }
}
