package app.ui;

/**
 * Asked once to run a failed cube update again.
 */
public interface UpdateCallback {
    void onRetry();
}
