/*
 * Forwards a failed battery read to the shared emitter as an error, then disposes that read's
 * subscription held in the shared reference; invoke casts the untyped argument so the object can
 * serve as an RxJava error consumer.
 */
package app.ble2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import io.reactivex.disposables.Disposable;

import io.reactivex.ObservableEmitter;

final class BatteryErrorForwarder extends Lambda implements Function1 {
    final ObservableEmitter emitter;
    final ObjectRef batteryDisposable;

    BatteryErrorForwarder(ObservableEmitter emitter, ObjectRef batteryDisposable) {
        super(1);
        this.emitter = emitter;
        this.batteryDisposable = batteryDisposable;
    }

    public final void forwardError(Throwable e) {
        emitter.onError(e);
        // The reference is still null if the error fires before the read's subscribe call has
        // returned and stored it.
        Disposable disposable = (Disposable) batteryDisposable.element;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public Object invoke(Object o) {
        forwardError((Throwable) o);
        return Unit.INSTANCE;
    }
}
