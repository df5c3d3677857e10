package app.queue;

public interface IndexedTaskCollection extends TaskCollection {
    /**
     * Index access yields a primitive int, not an element object.
     */
    int taskAt(int i);
}
