/*
 * Maps the value of a Maybe source to another MaybeSource and relays that inner source's outcome
 * downstream. FlatMapObserver watches the outer source: on success it calls the mapper and
 * subscribes an InnerObserver to the result, while an outer error or empty completion passes
 * straight down. The inner Disposable lives in the observer's own AtomicReference state, so one
 * dispose call covers both the inner and the outer subscription.
 */
package rx.operators;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import java.util.concurrent.atomic.AtomicReference;

public final class MaybeFlatMap extends MaybeOperator {

    final Function mapper;

    public MaybeFlatMap(MaybeSource source, Function mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        source.subscribe(new FlatMapObserver(observer, mapper));
    }

    // the AtomicReference holds the disposable of the inner source
    static final class FlatMapObserver
            extends AtomicReference
            implements MaybeObserver, Disposable {

        final MaybeObserver downstream;
        final Function mapper;

        Disposable upstream;

        FlatMapObserver(MaybeObserver downstream, Function mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            // Disposing the reference first marks it DISPOSED, so an inner source subscribed
            // afterwards has its Disposable disposed by setOnce instead of stored.
            DisposableHelper.dispose(this);
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            // Only the inner reference is checked; it reads true once dispose has run, whatever
            // the upstream's own state.
            return DisposableHelper.isDisposed((Disposable) get());
        }

        @Override
        public void onSuccess(Object value) {
            MaybeSource next;
            try {
                // A null from the mapper becomes a NullPointerException with this message and goes
                // to onError like any other mapper failure.
                next = (MaybeSource) ObjectHelper.requireNonNull(mapper.apply(value), "The mapper returned a null MaybeSource");
            } catch (Exception ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }

            // The inner source is not subscribed if the downstream disposed while the mapper ran;
            // the mapper itself has still been called.
            if (!isDisposed()) {
                next.subscribe(new InnerObserver());
            }
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        final class InnerObserver
                implements MaybeObserver {

            @Override
            public void onSubscribe(Disposable d) {
                // Stores the inner Disposable in the enclosing observer's reference, where dispose
                // and isDisposed find it.
                DisposableHelper.setOnce(FlatMapObserver.this, d);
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
                downstream.onComplete();
            }
        }

    }

}
