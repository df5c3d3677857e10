package disposables;

import io.reactivex.disposables.Disposable;

/**
 * Implementations receive a Disposable through setResource.
 */
public interface DisposableConsumer {
    void setResource(Disposable s);
}
