package app.queue;

import app.callback.Callback;

/**
 * Same indexed contract, also usable wherever a Callback is expected.
 */
public interface ExtendedTaskList extends IndexedTaskCollection, Callback {
}
