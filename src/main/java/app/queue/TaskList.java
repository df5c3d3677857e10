package app.queue;

import io.reactivex.disposables.Disposable;

/**
 * Combines the fusion contract and Disposable behavior in one type.
 */
public interface TaskList extends IndexedTaskCollection, Disposable {
}
