package app.stream;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;

import io.reactivex.FlowableSubscriber;

/**
 * Guards a downstream subscriber. It allows one onSubscribe and only positive requests. The
 * AtomicInteger base and errors are handed to HalfSerializer with every signal.
 */
public class BackpressureSubscriber extends AtomicInteger implements FlowableSubscriber, Subscription {
    volatile boolean done;
    final Subscriber downstream;
    final AtomicThrowable errors;
    final AtomicLong requested;
    final AtomicReference subscription;
    final AtomicBoolean subscribed;
    public BackpressureSubscriber(Subscriber downstream) {
        this.downstream = downstream;
        this.errors = new AtomicThrowable();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference();
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void onComplete() {
        // done is set first, so a cancel arriving during or after delivery does nothing.
        this.done = true;
        HalfSerializer.onComplete(this.downstream, this, this.errors);
    }

    @Override
    public void onError(Throwable error) {
        this.done = true;
        HalfSerializer.onError(this.downstream, error, this, this.errors);
    }

    @Override
    public void onNext(Object item) {
        HalfSerializer.onNext(this.downstream, item, this, this.errors);
    }

    @Override
    public void onSubscribe(Subscription upstream) {
        // Only the first onSubscribe passes. A second one cancels both sides and reports an error
        // instead.
        if (this.subscribed.compareAndSet(false, true)) {
            // Downstream receives this wrapper before the upstream is attached through
            // SubscriptionHelper.deferredSetOnce together with the requested counter.
            this.downstream.onSubscribe(this);
            SubscriptionHelper.deferredSetOnce(this.subscription, this.requested, upstream);
        } else {
            upstream.cancel();
            this.cancel();
            this.onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void request(long n) {
        // Zero or negative demand is never forwarded. It cancels and errors. For example,
        // request(0) fails with "…but it was 0".
        if (n <= 0L) {
            this.cancel();
            this.onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
            return;
        }
        SubscriptionHelper.deferredRequest(this.subscription, this.requested, n);
    }

    @Override
    public void cancel() {
        // Cancelling after completion or error is a no-op.
        if (this.done) {
            return;
        }
        SubscriptionHelper.cancel(this.subscription);
    }

}
