/*
 * Reduces adapter unusability to a single exception that is captured once and replayed. The
 * constructor maps each not-usable adapter event to an adapter-disabled exception and feeds it
 * into a behavior relay. Exceptions passed to emitState and emitError go into the same relay. Only
 * the relay's first value is kept; when it arrives, the adapter-event subscription is disposed.
 * That value is then replayed to every subscriber, either as an item or as an error.
 */
package app.ble;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.polidea.rxandroidble2.RxBleAdapterStateObservable;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleException;
import com.polidea.rxandroidble2.exceptions.BleGattException;
import com.polidea.rxandroidble2.internal.RxBleLog;
import com.polidea.rxandroidble2.internal.util.RxBleAdapterWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observables.ConnectableObservable;

/**
 * Merges adapter events with states pushed through emitState and emitError into one subject.
 * Consumers read it via getUnusableState or asErrorOnlyObservable.
 */
class AdapterStateMonitor implements AdapterStateSource {
    private final Observable stateChanges;

    /**
     * A relay never terminates, so the streams below end only through firstElement, not through
     * the relay itself.
     */
    private final BehaviorRelay stateSubject;

    /**
     * Emits at most one exception and then completes; every subscriber, early or late, gets the
     * same one.
     */
    private final Observable unusableState;

    AdapterStateMonitor(final String adapterName, RxBleAdapterWrapper adapterWrapper, Observable eventSource) {
        this.stateSubject = BehaviorRelay.create();
        // The handle is kept so that the first-element path below can stop listening to adapter
        // events once a value is captured.
        final Disposable subscription = awaitAdapterNotUsable(adapterWrapper, eventSource)
                .map(new Function() {
                    // The Boolean's value is not read: the filter lets only false through, so
                    // every item becomes the same adapter-disabled exception.
                    public BleException apply(Boolean availability) {
                        return BleDisconnectedException.adapterDisabled(adapterName);
                    }

                    @Override
                    public Object apply(Object value) {
                        return apply((Boolean) value);
                    }
                })
                .doOnNext(new Consumer() {
                    public void accept(BleException state) {
                        RxBleLog.v("An exception received, indicating that the adapter has became unusable.");
                    }

                    @Override
                    public void accept(Object value) {
                        accept((BleException) value);
                    }
                }).subscribe(this.stateSubject, new Consumer() {
                    public void accept(Throwable error) {
                        RxBleLog.e(error, "Failed to monitor adapter state.");
                    }

                    @Override
                    public void accept(Object value) {
                        accept((Throwable) value);
                    }
                });
        // The relay is a BehaviorRelay, so a value pushed during construction, such as a false
        // startWith value, is still delivered here as the first element.
        ConnectableObservable firstDisconnection = this.stateSubject.firstElement().toObservable().doOnTerminate(new Action() {
            @Override
            public void run() {
                subscription.dispose();
            }
        }).replay();
        // autoConnect(0) connects immediately, so the first exception is captured even before
        // anyone subscribes, and replay hands it to later subscribers.
        this.unusableState = firstDisconnection.autoConnect(0);
        // Turns the first unusable state into an error.
        this.stateChanges = this.unusableState.flatMap(new Function() {
            // No items are ever emitted; subscribers get the replayed exception as onError, or
            // nothing while none has arrived.
            public ObservableSource apply(BleException state) {
                return Observable.error(state);
            }

            @Override
            public Object apply(Object value) {
                return apply((BleException) value);
            }
        });
    }

    /**
     * Keeps only events whose isUsable() is false. The current isBluetoothEnabled() value is
     * emitted first, before the filter runs.
     */
    private static Observable awaitAdapterNotUsable(RxBleAdapterWrapper adapterWrapper, Observable eventSource) {
        return eventSource.map(new Function() {
            public Boolean apply(RxBleAdapterStateObservable.BleAdapterState event) {
                return event.isUsable();
            }

            @Override
            public Object apply(Object value) {
                return apply((RxBleAdapterStateObservable.BleAdapterState) value);
            }
        })
                .startWith(adapterWrapper.isBluetoothEnabled())
                .filter(new Predicate() {
                    public boolean test(Boolean available) {
                        return !available;
                    }

                    @Override
                    public boolean test(Object value) {
                        return test((Boolean) value);
                    }
                });
    }

    @Override
    public Observable getUnusableState() {
        return this.unusableState;
    }

    public Observable asErrorOnlyObservable() {
        return this.stateChanges;
    }

    public void emitState(BleDisconnectedException state) {
        // Only the relay's first value reaches unusableState; a state pushed after an earlier
        // exception is ignored by both public streams.
        this.stateSubject.accept(state);
    }

    public void emitError(BleGattException error) {
        this.stateSubject.accept(error);
    }
}
