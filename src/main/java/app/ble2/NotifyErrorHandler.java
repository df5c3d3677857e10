package app.ble2;

import e9.Unit;

import q9.Function1;

import r9.Lambda;
import r9.ObjectRef;

import v6.Disposable;

import app.update.rx.ObservableEmitter;

/**
 * A notification error fails the version stream and disposes the notification subscription.
 */
final class NotifyErrorHandler extends Lambda implements Function1 {
    final ObservableEmitter emitter;
    final ObjectRef notifyDisposable;

    NotifyErrorHandler(ObservableEmitter emitter, ObjectRef notifyDisposable) {
        super(1);
        this.emitter = emitter;
        this.notifyDisposable = notifyDisposable;
    }

    public final void onNotifyError(Throwable it) {
        emitter.onError(it);
        Disposable disposable = (Disposable) notifyDisposable.element;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public Object invoke(Object o) {
        onNotifyError((Throwable) o);
        return Unit.INSTANCE;
    }
}
