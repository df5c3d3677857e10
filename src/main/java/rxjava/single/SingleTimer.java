/*
 * RxJava Single that emits the value 0L once after a delay on the given scheduler. TimerDisposable
 * is both the task the scheduler runs and the disposable handed downstream. Its reference holds
 * the scheduled task, so dispose cancels the task.
 */
package rxjava.single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.disposables.Disposable;

public final class SingleTimer extends Single{
    final long delay;
    final TimeUnit unit;
    final Scheduler scheduler;

    public SingleTimer(long delay, TimeUnit unit, Scheduler scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(final SingleObserver observer) {
        TimerDisposable timerDisposable = new TimerDisposable(observer);
        observer.onSubscribe(timerDisposable);
        // The task is stored after onSubscribe. If downstream has already disposed, the reference
        // is DISPOSED and replace disposes the newly scheduled task instead.
        timerDisposable.replace(scheduler.scheduleDirect(timerDisposable, delay, unit));
    }

    static final class TimerDisposable extends AtomicReference implements Disposable, Runnable {

        final SingleObserver downstream;

        TimerDisposable(SingleObserver downstream) {
            this.downstream = downstream;
        }

        void replace(Disposable d) {
            DisposableHelper.replace(this, d);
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
        public void run() {
            // The emitted value is the Long 0, the same for every subscription.
            downstream.onSuccess(0L);
        }
    }
}
