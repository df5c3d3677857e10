package app.queue;

import io.reactivex.disposables.Disposable;

/**
 * Combines indexed task access and BleScanner behavior in one type.
 */
public interface TaskList extends IndexedTaskCollection, Disposable {
}
