/*
 * An Observable subscriber receives the Single's value as one onNext followed by onComplete, or
 * its error through onError. The bridging logic lives in SingleToObservableObserver, and
 * wrapObserver exposes it to code that needs a SingleObserver feeding an Observer. Disposing stops
 * delivery through DeferredScalarDisposable and disposes the Single's subscription.
 */
package rxjava.single;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.Observer;
import io.reactivex.SingleSource;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.internal.observers.DeferredScalarDisposable;

import io.reactivex.disposables.Disposable;

/**
 * Wraps a Single and exposes it as an Observable.
 */
public final class SingleToObservable extends Observable {

    final SingleSource source;

    public SingleToObservable(SingleSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer observer) {
        source.subscribe(wrapObserver(observer));
    }

    public static  SingleObserver wrapObserver(Observer actual) {
        return new SingleToObservableObserver(actual);
    }

    static final class SingleToObservableObserver extends DeferredScalarDisposable implements SingleObserver {
        Disposable upstream;

        SingleToObservableObserver(Observer actual) {
            super(actual);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // A duplicate onSubscribe is refused by validate, which disposes the extra disposable
            // and keeps the first upstream.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(Object value) {
            // complete sends onNext then onComplete, unless the observer has already been
            // disposed.
            complete(value);
        }

        @Override
        public void onError(Throwable e) {
            // error forwards the failure only if the observer is not already disposed or
            // terminated.
            error(e);
        }

        @Override
        public void dispose() {
            // The wrapper is marked disposed first, so a success arriving concurrently is not
            // delivered, and then the upstream subscription is cancelled.
            super.dispose();
            upstream.dispose();
        }
    }
}
