/*
 * Stateless shared disposable that also acts as an always-empty fusable queue, for sources that
 * finish or fail at once. The static helpers hand the observer INSTANCE through onSubscribe before
 * the terminal event, as the observer protocol requires.
 */
package disposables;

import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.Observer;

public enum EmptyDisposable implements QueueDisposable {
    INSTANCE,
    NEVER;

    public static void complete(Observer observer) {
        observer.onSubscribe(INSTANCE);
        observer.onComplete();
    }

    public static void errorCompletable(Throwable e, CompletableObserver observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(e);
    }

    public static void errorObserver(Throwable e, Observer observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(e);
    }

    public static void errorSingle(Throwable e, SingleObserver observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(e);
    }

    @Override
    public void clear() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object poll() {
        // Null tells a fused consumer the queue is empty.
        return null;
    }

    @Override
    public boolean isDisposed() {
        // Only INSTANCE reports disposed; NEVER reports false, though dispose does nothing for
        // either.
        return this == INSTANCE;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean offer(Object obj) {
        // Offers throw because nothing may be queued into a source that holds no items.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public int requestFusion(int mode) {
        // Grants only the ASYNC bit of the requested mode.
        return mode & ASYNC;
    }
}
