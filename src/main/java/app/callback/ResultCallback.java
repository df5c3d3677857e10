/*
 * Callbacks for an asynchronous result: completion, delivered data, a status subscription, or an
 * error.
 */
package app.callback;

import org.reactivestreams.Subscription;

public interface ResultCallback {

    void onComplete();

    void onSuccess(Object data);

    void onStatus(Subscription status);

    void onError(Throwable throwable);
}
