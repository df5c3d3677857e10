/*
 * Error consumer for the write that requests the version: it fails the shared emitter with the
 * error, then disposes the notification subscription, so the version step stops listening for a
 * reply.
 */
package app.ble2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import io.reactivex.disposables.Disposable;

import io.reactivex.ObservableEmitter;

final class WriteErrorHandler extends Lambda implements Function1 {
    final ObservableEmitter emitter;
    final ObjectRef notifyDisposable;

    WriteErrorHandler(ObservableEmitter emitter, ObjectRef notifyDisposable) {
        super(1);
        this.emitter = emitter;
        this.notifyDisposable = notifyDisposable;
    }

    public final void onWriteError(Throwable it) {
        emitter.onError(it);
        Disposable disposable = (Disposable) notifyDisposable.element;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public Object invoke(Object o) {
        onWriteError((Throwable) o);
        return Unit.INSTANCE;
    }
}
