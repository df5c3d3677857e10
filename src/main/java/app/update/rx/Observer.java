/*
 * Consumer getting a subscription disposable, untyped results, and errors as callbacks.
 */
package app.update.rx;

import io.reactivex.disposables.Disposable;

public interface Observer {
    void onSubscribe(Disposable disposable);
    void onNext(Object result);
    void onError(Throwable throwable);
};
