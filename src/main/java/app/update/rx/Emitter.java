/*
 * Receives a source's disposable, emitted results, and errors through tryError.
 */
package app.update.rx;

import io.reactivex.disposables.Disposable;

public interface Emitter {
    void setDisposable(Disposable disposable);
    void emit(Object result);
    boolean tryError(Throwable throwable);
}
