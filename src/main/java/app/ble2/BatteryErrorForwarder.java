package app.ble2;

import e9.Unit;

import q9.Function1;

import r9.Lambda;
import r9.ObjectRef;

import v6.Disposable;

import app.update.rx.ObservableEmitter;

/**
 * Fails the battery stream with the read error, then disposes the read subscription through the
 * shared reference.
 */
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
