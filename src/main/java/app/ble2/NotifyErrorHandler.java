/*
 * Error consumer for the version notification: it fails the shared emitter with the error, then
 * disposes the notification subscription held in the shared reference. That reference is still
 * null if the error fires before subscribe returns.
 */
package app.ble2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import io.reactivex.disposables.Disposable;

import io.reactivex.ObservableEmitter;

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
