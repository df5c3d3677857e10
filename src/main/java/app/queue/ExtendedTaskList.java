package app.queue;

import org.reactivestreams.Subscription;

/**
 * Same indexed contract, also usable wherever a Callback is expected.
 */
public interface ExtendedTaskList extends IndexedTaskCollection, Subscription {
}
