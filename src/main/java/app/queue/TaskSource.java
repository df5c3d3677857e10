package app.queue;

import io.reactivex.Observable;

/**
 * Single-method source; each call to getTask supplies one GattServiceSet.
 */
public interface TaskSource {
    Observable getTask();
}
