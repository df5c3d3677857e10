package app.ble2;

import e9.Unit;

import q9.Function1;

import r9.Lambda;
import r9.ObjectRef;

import v6.Disposable;

import app.update.rx.ObservableEmitter;

/**
 * Takes only the first notification: emits it, completes the stream, then disposes the
 * notification subscription.
 */
final class NotifyValueHandler extends Lambda implements Function1 {
    final ObservableEmitter emitter;
    final ObjectRef notifyDisposable;

    NotifyValueHandler(ObservableEmitter emitter, ObjectRef notifyDisposable) {
        super(1);
        this.emitter = emitter;
        this.notifyDisposable = notifyDisposable;
    }

    public final void onNotifyValue(byte[] it) {
        emitter.onNext(it);
        emitter.onComplete();
        Disposable disposable = (Disposable) notifyDisposable.element;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public Object invoke(Object o) {
        onNotifyValue((byte[]) o);
        return Unit.INSTANCE;
    }
}
