/*
 * Adapts a Cancellable to Disposable so that dispose cancels it at most once.
 */
package disposables;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.functions.Cancellable;

import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.plugins.RxJavaPlugins;

public final class SubscriptionRef extends AtomicReference<Cancellable> implements Disposable {

    public SubscriptionRef(Cancellable subscription) {
        super(subscription);
    }

    @Override
    public void dispose() {
        if (get() != null) {
            // getAndSet lets only one of several concurrent dispose calls obtain the Cancellable
            // and cancel it.
            Cancellable s = getAndSet(null);
            if (s != null) {
                try {
                    s.cancel();
                } catch (Exception ex) {
                    // Fatal errors are rethrown; others go to the global RxJavaPlugins error
                    // handler, since dispose cannot throw a checked exception.
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        // A null Cancellable passed to the constructor makes the reference count as disposed from
        // the start.
        return get() == null;
    }
}
