package rxjava.single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.update.rx.Observer;
import app.update.rx.Scheduler;
import app.update.rx.Single;

import disposables.DisposableHelper;

import lifecycle.BleScanner;

/**
 * Single that emits 0L once, delay after subscription, on the given scheduler.
 */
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
    protected void subscribeActual(final Observer observer) {
        TimerDisposable timerDisposable = new TimerDisposable(observer);
        // Downstream receives this disposable first; the scheduled task is then stored in it, so
        // dispose() reaches that task.
        observer.onSubscribe(timerDisposable);
        timerDisposable.replace(scheduler.scheduleDirect(timerDisposable, delay, unit));
    }

    static final class TimerDisposable extends AtomicReference implements BleScanner, Runnable {

        final Observer downstream;

        TimerDisposable(Observer downstream) {
            this.downstream = downstream;
        }

        void replace(BleScanner d) {
            DisposableHelper.replace(this, d);
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed((BleScanner) get());
        }

        @Override
        public void run() {
            // run() does not check isDisposed(); cancellation relies on disposing the scheduled
            // task.
            downstream.onSuccess(0L);
        }
    }
}
