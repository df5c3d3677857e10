package app.queue;

import org.reactivestreams.Subscription;

/**
 * Same fusion contract, also usable wherever a Subscription is expected.
 */
public interface ExtendedTaskList extends IndexedTaskCollection, Subscription {
}
