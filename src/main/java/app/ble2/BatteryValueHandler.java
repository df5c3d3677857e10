/*
 * Handles the bytes of one battery read. It disposes the read's subscription, then either emits
 * the value and completes, or, when the first byte is zero and retry is set, waits and starts one
 * more read through readAction. That second read gets false, so a zero there is emitted as is.
 */
package app.ble2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import io.reactivex.disposables.Disposable;

import io.reactivex.ObservableEmitter;

import logging.Logger;

final class BatteryValueHandler extends Lambda implements Function1 {
    final ObjectRef batteryDisposable;
    final boolean retry;
    final ObjectRef readAction;
    final ObservableEmitter emitter;

    BatteryValueHandler(ObjectRef batteryDisposable, boolean retry, ObjectRef readAction,
            ObservableEmitter emitter) {
        super(1);
        this.batteryDisposable = batteryDisposable;
        this.retry = retry;
        this.readAction = readAction;
        this.emitter = emitter;
    }

    public final void handleBatteryValue(byte[] value) {
        Disposable disposable = (Disposable) batteryDisposable.element;
        if (disposable != null) {
            disposable.dispose();
        }

        // A zero first byte counts as a failed reading; an empty array throws here.
        if (value[0] == 0) {
            if (retry) {
                try {
                    // Blocks the calling thread for five seconds before reading again.
                    Thread.sleep(5_000);
                } catch (InterruptedException e) {
                    // The generic rethrow lets the checked InterruptedException leave this method
                    // unwrapped.
                    throw rethrowUnchecked(e);
                }
                Logger.log("Retry get battery");
                Function1 readAgain = (Function1) readAction.element;
                if (readAgain != null) {
                    readAgain.invoke(false);
                }
            } else {
                // The zero value is still emitted, so the subscriber receives a result rather than
                // an error.
                emitter.onNext(value);
                emitter.onComplete();
                Logger.log("Failed to get battery");
            }
        } else {
            emitter.onNext(value);
            emitter.onComplete();
        }

    }

    @Override
    public Object invoke(Object o) {
        handleBatteryValue((byte[]) o);
        return Unit.INSTANCE;
    }

    // Rethrows the given throwable as is, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
