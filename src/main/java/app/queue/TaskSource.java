package app.queue;

import io.reactivex.Observable;

/**
 * Single-method source; each call to getTask supplies one Observable.
 */
public interface TaskSource {
    Observable getTask();
}
