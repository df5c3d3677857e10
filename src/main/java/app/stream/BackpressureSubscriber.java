package app.stream;

import app.callback.b_2;
import app.callback.c_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import l7.f_2;

import app.update.rx.g_2;

/**
 * Guards a downstream subscriber. It allows one onSubscribe and only positive requests. The
 * AtomicInteger base and errors are handed to m7.g_2 with every signal.
 */
public class BackpressureSubscriber extends AtomicInteger implements g_2, c_2 {
    volatile boolean done;
    final b_2 downstream;
    final m7.b_2 errors;
    final AtomicLong requested;
    final AtomicReference subscription;
    final AtomicBoolean subscribed;
    public BackpressureSubscriber(b_2 downstream) {
        this.downstream = downstream;
        this.errors = new m7.b_2();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference();
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void a() {
        // done is set first, so a cancel arriving during or after delivery does nothing.
        this.done = true;
        m7.g_2.a(this.downstream, this, this.errors);
    }

    @Override
    public void onError(Throwable error) {
        this.done = true;
        m7.g_2.c(this.downstream, error, this, this.errors);
    }

    @Override
    public void d(Object item) {
        m7.g_2.e(this.downstream, item, this, this.errors);
    }

    @Override
    public void f(c_2 upstream) {
        // Only the first onSubscribe passes. A second one cancels both sides and reports an error
        // instead.
        if (this.subscribed.compareAndSet(false, true)) {
            // Downstream receives this wrapper before the upstream is attached through f_2.j
            // together with the requested counter.
            this.downstream.f(this);
            f_2.j(this.subscription, this.requested, upstream);
        } else {
            upstream.cancel();
            this.cancel();
            this.onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void e(long n) {
        // Zero or negative demand is never forwarded. It cancels and errors. For example, e(0)
        // fails with "…but it was 0".
        if (n <= 0L) {
            this.cancel();
            this.onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
            return;
        }
        f_2.h(this.subscription, this.requested, n);
    }

    @Override
    public void cancel() {
        // Cancelling after completion or error is a no-op.
        if (this.done) {
            return;
        }
        f_2.g(this.subscription);
    }

}
