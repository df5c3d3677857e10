package app.queue;

public interface TaskIterator extends TaskCollection {
    /**
     * Redeclares next without changing TaskCollection's signature or return type.
     */
    @Override
    Object next();
}
