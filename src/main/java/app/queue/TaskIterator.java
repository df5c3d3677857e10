package app.queue;

public interface TaskIterator extends TaskCollection {
    /**
     * Redeclares poll without changing TaskCollection's signature or return type.
     */
    @Override
    Object poll();
}
