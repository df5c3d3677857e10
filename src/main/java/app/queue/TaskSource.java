package app.queue;

import app.update.rx.GattServiceSet;

/**
 * Single-method source; each call to getTask supplies one GattServiceSet.
 */
public interface TaskSource {
    GattServiceSet getTask();
}
