/*
 * Thread-safe container that disposes all its held disposables together and, once disposed,
 * disposes anything added later at once. Each mutator checks the volatile flag without the lock
 * for a fast exit, then checks it again under the object's monitor, because another thread may
 * dispose between the two checks. dispose swaps the list out under the lock and disposes the items
 * outside it, so item callbacks never run while the monitor is held.
 */
package disposables;

import app.util.ObjectUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Created lazily on the first add; set back to null by dispose.
     */
    List<Disposable> tasks;
    volatile boolean disposed;

    @Override
    public boolean delete(Disposable disposable) {
        ObjectUtils.checkNotNull(disposable, "Disposable item is null");
        if (disposed) return false;
        synchronized (this) {
            if (disposed) return false;
            List tasks = this.tasks;
            // Removes one occurrence without disposing it; the list allows duplicates.
            if (tasks != null && tasks.remove(disposable)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean remove(Disposable disposable) {
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        ObjectUtils.checkNotNull(disposable, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List tasks = this.tasks;
                    if (tasks == null) {
                        tasks = new LinkedList();
                        this.tasks = tasks;
                    }
                    tasks.add(disposable);
                    return true;
                }
            }
        }
        // Reached only when already disposed: the argument is disposed so it isn't left running,
        // and false reports that it was not kept.
        disposable.dispose();
        return false;
    }

    void disposeList(List tasks) {
        if (tasks == null) return;

        List errors = null;
        for (Object task : tasks) {
            try {
                ((Disposable) task).dispose();
            } catch (Throwable ex) {
                // Fatal errors are rethrown at once; others are collected so every remaining item
                // is still disposed.
                Exceptions.throwIfFatal(ex);
                if (errors != null) {
                } else {
                    errors = new ArrayList();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            // A single error is rethrown alone, wrapped if checked; several become one
            // CompositeException.
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow((Throwable) errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) return;
        List tasks;
        synchronized (this) {
            if (disposed) return;
            disposed = true;
            tasks = this.tasks;
            this.tasks = null;
        }
        disposeList(tasks);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
