/*
 * RxJava Single operator that relays the source's single result unless a timer fires first. In
 * that case it either signals TimeoutException or switches to a fallback source. TimeoutObserver's
 * own reference holds the source's disposable, and its task field holds the scheduled timer.
 * Whichever of success, error or timer first swaps the own reference to DISPOSED wins; later
 * successes are dropped and later errors go to RxJavaPlugins. dispose cancels the source, the
 * timer and any fallback subscription together.
 */
package rxjava.single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.Disposable;

public final class SingleTimeout extends Single {

    final SingleSource source;
    final long timeout;
    final TimeUnit unit;
    final Scheduler scheduler;
    final SingleSource fallback;

    public SingleTimeout(SingleSource source, long timeout, TimeUnit unit, Scheduler scheduler, SingleSource fallback) {
        this.source = source;
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
        this.fallback = fallback;
    }

    @Override
    protected void subscribeActual(final SingleObserver observer) {
        TimeoutObserver timeoutObserver = new TimeoutObserver(observer, fallback, timeout, unit);
        // Downstream receives the disposable before anything starts, so it can cancel the timer
        // and the source from inside its onSubscribe.
        observer.onSubscribe(timeoutObserver);

        // The timer is armed before subscribing to the source. If it fires first, run finds a null
        // reference and claims it. The source's later onSubscribe then meets DISPOSED in setOnce,
        // which disposes the source's disposable at once.
        DisposableHelper.replace(timeoutObserver.task, scheduler.scheduleDirect(timeoutObserver, timeout, unit));

        source.subscribe(timeoutObserver);
    }

    static final class TimeoutObserver extends AtomicReference implements SingleObserver, Runnable, Disposable {

        final SingleObserver downstream;
        final AtomicReference task;
        SingleSource fallback;

        final long timeout;
        final TimeUnit unit;
        final FallbackObserver fallbackObserver;

        TimeoutObserver(SingleObserver downstream, SingleSource fallback, long timeout, TimeUnit unit) {
            this.downstream = downstream;
            this.fallback = fallback;
            this.timeout = timeout;
            this.unit = unit;
            this.task = new AtomicReference<>();
            // A FallbackObserver is built only when a fallback exists; it forwards straight to the
            // same downstream.
            if (fallback != null) {
                this.fallbackObserver = new FallbackObserver(downstream);
            } else {
                this.fallbackObserver = null;
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(Object value) {
            Disposable d = (Disposable) get();
            // The compare-and-set decides the race with a timer running on another thread; only
            // the winner cancels the timer and emits.
            if (d != DisposableHelper.DISPOSED && compareAndSet(d, DisposableHelper.DISPOSED)) {
                DisposableHelper.dispose(task);

                downstream.onSuccess(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            Disposable d = (Disposable) get();
            if (d != DisposableHelper.DISPOSED && compareAndSet(d, DisposableHelper.DISPOSED)) {
                DisposableHelper.dispose(task);

                downstream.onError(e);
            } else {
                // An error arriving after the race is lost has no downstream left, so it is
                // reported to the global RxJava error handler.
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void run() {
            Disposable d = (Disposable) get();
            if (d != DisposableHelper.DISPOSED && compareAndSet(d, DisposableHelper.DISPOSED)) {
                // d is null when the timer fires before the source has called onSubscribe.
                if (d != null) {
                    d.dispose();
                }

                SingleSource f = fallback;
                if (f == null) {
                    downstream.onError(new TimeoutException(ExceptionHelper.timeoutMessage(timeout, unit)));
                } else {
                    // Clearing the field before subscribing leaves the fallback reachable only
                    // through fallbackObserver.
                    this.fallback = null;
                    f.subscribe(fallbackObserver);
                }
            }
        }

        @Override
        public void dispose() {
            // The fallback observer stores its disposable through setOnce, so disposing its
            // reference cancels a running fallback subscription. If the fallback has not started
            // yet, its later onSubscribe is disposed on arrival.
            DisposableHelper.dispose(this);
            DisposableHelper.dispose(task);
            FallbackObserver fo = fallbackObserver;
            if (fo != null) {
                DisposableHelper.dispose(fo);
            }
        }

        @Override
        public boolean isDisposed() {
            // Also reports true after any terminal signal or timeout, because those set the
            // reference to DISPOSED too.
            return DisposableHelper.isDisposed((Disposable) get());
        }

        static final class FallbackObserver extends AtomicReference implements SingleObserver {

            final SingleObserver downstream;

            FallbackObserver(SingleObserver downstream) {
                this.downstream = downstream;
            }

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.setOnce(this, d);
            }

            @Override
            public void onSuccess(Object t) {
                downstream.onSuccess(t);
            }

            @Override
            public void onError(Throwable e) {
                downstream.onError(e);
            }
        }
    }
}
