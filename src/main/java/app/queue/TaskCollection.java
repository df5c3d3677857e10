package app.queue;

/**
 * Queue-like contract: clear, poll, emptiness check and offer.
 */
public interface TaskCollection {
    void clear();

    Object poll();

    boolean isEmpty();

    boolean offer(Object obj);
}
