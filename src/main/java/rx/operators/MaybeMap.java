/*
 * Transforms the value of a Maybe source with a mapper function and passes empty completion and
 * errors through unchanged. MapObserver sits between source and downstream, acting as the
 * downstream's Disposable and applying the mapper in onSuccess. A mapper exception or null result
 * becomes an error instead of a value.
 */
package rx.operators;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;

public final class MaybeMap extends MaybeOperator {

    final Function mapper;

    public MaybeMap(MaybeSource source, Function mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        source.subscribe(new MapObserver(observer, mapper));
    }

    static final class MapObserver implements MaybeObserver, Disposable {

        final MaybeObserver downstream;
        final Function mapper;

        Disposable upstream;

        MapObserver(MaybeObserver actual, Function mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe; upstream is set first because dispose and
            // isDisposed depend on it.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            Disposable c = upstream;
            // Putting DISPOSED in place before disposing the old upstream makes isDisposed report
            // true from then on.
            upstream = DisposableHelper.DISPOSED;
            c.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSuccess(Object value) {
            Object v;
            try {
                // A null result is turned into a NullPointerException with this message, so the
                // downstream never receives null as a value.
                v = ObjectHelper.requireNonNull(mapper.apply(value), "The mapper returned a null item");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }
            // Reached only when the mapper succeeded; a failure has already returned after
            // onError.
            downstream.onSuccess(v);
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
