/*
 * Adapts an RxJava SingleSource to a Flowable that emits the single value followed by completion,
 * or the error alone. DeferredScalarSubscription holds a success value until the subscriber has
 * requested at least one item, so backpressure is respected. Cancellation both stops delivery and
 * disposes the Single's subscription.
 */
package rxjava.single;

import org.reactivestreams.Subscriber;

import io.reactivex.Flowable;
import io.reactivex.SingleSource;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.internal.subscriptions.DeferredScalarSubscription;

import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;

public final class SingleToFlowable extends Flowable {

    final SingleSource source;

    public SingleToFlowable(SingleSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Subscriber s) {
        source.subscribe(new SingleToFlowableSubscriber(s));
    }

    static final class SingleToFlowableSubscriber extends DeferredScalarSubscription implements SingleObserver {

        Disposable upstream;

        SingleToFlowableSubscriber(Subscriber downstream) {
            super(downstream);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe by disposing the new disposable and reporting
            // it, so upstream is set only once.
            if (DisposableHelper.validate(upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(Object value) {
            // complete emits onNext and onComplete at once if a request is already pending;
            // otherwise it waits for the request.
            complete(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void cancel() {
            super.cancel();
            // upstream is set in onSubscribe before downstream receives this subscription, so it
            // is non-null by the time downstream can cancel.
            upstream.dispose();
        }
    }
}
