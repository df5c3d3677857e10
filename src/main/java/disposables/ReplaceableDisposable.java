/*
 * Atomic single-slot holder for one disposable that can be swapped over time.
 */
package disposables;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class ReplaceableDisposable extends AtomicReference<Disposable> implements Disposable {
    public ReplaceableDisposable() {
    }

    public ReplaceableDisposable(Disposable initialValue) {
        lazySet(initialValue);
    }

    /**
     * replace doesn't dispose the previous value, while update does; after dispose, either call
     * disposes the incoming value and returns false.
     */
    public boolean replace(Disposable next) {
        return DisposableHelper.replace(this, next);
    }

    public boolean update(Disposable next) {
        return DisposableHelper.set(this, next);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }
}
