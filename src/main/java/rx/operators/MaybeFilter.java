/*
 * Turns a single-value source into a Maybe that keeps the value only when the predicate accepts
 * it. Each subscription creates a FilterObserver, which the source sees as its observer and the
 * downstream sees as its Disposable. The source's value passes through the predicate before
 * reaching the downstream, and a predicate exception becomes an error.
 */
package rx.operators;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.disposables.DisposableHelper;

public final class MaybeFilter extends Maybe {

    final SingleSource source;
    final Predicate predicate;

    public MaybeFilter(SingleSource source, Predicate predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        source.subscribe(new FilterObserver(observer, predicate));
    }

    static final class FilterObserver implements SingleObserver, Disposable {

        final MaybeObserver downstream;
        final Predicate predicate;

        Disposable upstream;

        FilterObserver(MaybeObserver downstream, Predicate predicate) {
            this.downstream = downstream;
            this.predicate = predicate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe; upstream must be stored before the downstream
            // gets this, because dispose and isDisposed read it.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            Disposable c = upstream;
            // Swapping in DISPOSED before disposing the old Disposable makes later isDisposed
            // calls report true.
            upstream = DisposableHelper.DISPOSED;
            c.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSuccess(Object value) {
            boolean found;
            try {
                found = predicate.test(value);
            } catch (Throwable ex) {
                // Fatal errors are rethrown; any other predicate failure goes to onError, and
                // neither success nor completion follows.
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }
            // a rejected value completes the Maybe empty
            if (found) {
                downstream.onSuccess(value);
            } else {
                downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
    }

}
