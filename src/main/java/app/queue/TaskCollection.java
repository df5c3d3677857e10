package app.queue;

/**
 * Queue-like contract: clear, take next, emptiness and membership checks.
 */
public interface TaskCollection {
    void clear();

    Object next();

    boolean isEmpty();

    boolean contains(Object obj);
}
