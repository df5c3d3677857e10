/*
 * Exposes a MaybeSource as an Observable that emits at most one item. SourceObserver, built by
 * wrapObserver, receives the Maybe signals and relies on DeferredScalarDisposable to deliver
 * either a value followed by completion, a bare completion, or an error to the Observer.
 */
package rx.operators;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.DeferredScalarDisposable;

public final class ObservableFromSource extends Observable {

    final MaybeSource source;

    public ObservableFromSource(MaybeSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer observer) {
        source.subscribe(wrapObserver(observer));
    }

    public static MaybeObserver wrapObserver(Observer observer) {
        return new SourceObserver(observer);
    }

    static final class SourceObserver extends DeferredScalarDisposable implements MaybeObserver {

        Disposable upstream;

        SourceObserver(Observer downstream) {
            super(downstream);
        }

        @Override
        public void dispose() {
            // Disposes both the scalar emission state and the upstream Maybe subscription.
            super.dispose();
            upstream.dispose();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe; upstream is stored before the downstream gets
            // this, since dispose reads it.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(Object t) {
            // complete(t) emits the value and then completes, unless the observer was disposed
            // first.
            complete(t);
        }

        @Override
        public void onError(Throwable t) {
            error(t);
        }

        @Override
        public void onComplete() {
            complete();
        }
    }

}
