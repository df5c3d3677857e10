/*
 * Converts a Maybe into a Single by switching to a fallback SingleSource when the Maybe completes
 * empty. ResumeNextObserver keeps the active Disposable in its own AtomicReference: first the
 * Maybe's, then, after an empty completion, the fallback's, which FallbackObserver installs. A
 * success or error from either source goes straight to the downstream, and a single dispose call
 * covers whichever source is active.
 */
package rx.operators;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleResumeNext extends Single {

    final MaybeSource source;
    final SingleSource fallback;

    public SingleResumeNext(MaybeSource source, SingleSource fallback) {
        this.source = source;
        this.fallback = fallback;
    }

    @Override
    protected void subscribeActual(SingleObserver observer) {
        source.subscribe(new ResumeNextObserver(observer, fallback));
    }

    static final class ResumeNextObserver
            extends AtomicReference
            implements MaybeObserver, Disposable {

        final SingleObserver downstream;
        final SingleSource fallback;

        ResumeNextObserver(SingleObserver downstream, SingleSource fallback) {
            this.downstream = downstream;
            this.fallback = fallback;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce stores the Maybe's Disposable only if the reference is still empty; the
            // downstream is told only on that first store.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed((Disposable) get());
        }

        @Override
        public void onSuccess(Object value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            // the source was empty: continue with the fallback single
            Disposable d = (Disposable) get();
            if (d != DisposableHelper.DISPOSED) {
                // Clearing the reference to null lets FallbackObserver's setOnce store the
                // fallback's Disposable; if dispose swapped in DISPOSED meanwhile, the swap fails
                // and the fallback is never subscribed.
                if (compareAndSet(d, null)) {
                    fallback.subscribe(new FallbackObserver(downstream, this));
                }
            }
        }

        /**
         * Relays the fallback's outcome and records its Disposable in the parent reference, so
         * disposing the parent also disposes the fallback, and a fallback subscribed after
         * disposal is disposed at once by setOnce.
         */
        static final class FallbackObserver implements SingleObserver {

            final SingleObserver downstream;

            final AtomicReference parent;

            FallbackObserver(SingleObserver actual, AtomicReference parent) {
                this.downstream = actual;
                this.parent = parent;
            }

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.setOnce(parent, d);
            }

            @Override
            public void onSuccess(Object value) {
                downstream.onSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                downstream.onError(e);
            }
        }

    }

}
