package app.queue;

public interface IndexedTaskCollection extends TaskCollection {
    /**
     * Requests a fusion mode and returns the mode granted.
     */
    int requestFusion(int mode);
}
