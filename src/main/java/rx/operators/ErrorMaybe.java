/*
 * A Maybe that fails each subscriber immediately: it hands over an already-disposed Disposable,
 * then delivers the stored error.
 */
package rx.operators;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposables;

public final class ErrorMaybe extends Maybe {

    final Throwable error;

    public ErrorMaybe(Throwable error) {
        this.error = error;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        observer.onSubscribe(Disposables.disposed());
        observer.onError(error);
    }
}
