/*
 * Value consumer for the version notification: the first value is emitted and the emitter
 * completed, then the notification subscription is disposed, so no later notification reaches the
 * emitter.
 */
package app.ble2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import io.reactivex.disposables.Disposable;

import io.reactivex.ObservableEmitter;

final class NotifyValueHandler extends Lambda implements Function1 {
    final ObservableEmitter emitter;
    final ObjectRef notifyDisposable;

    NotifyValueHandler(ObservableEmitter emitter, ObjectRef notifyDisposable) {
        super(1);
        this.emitter = emitter;
        this.notifyDisposable = notifyDisposable;
    }

    public final void onNotifyValue(byte[] it) {
        // Emitting before disposing delivers the value before the source is cut off.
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
