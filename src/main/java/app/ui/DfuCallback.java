package app.ui;

/**
 * Reports how a firmware update ended, succeeded or failed, and, once preparing is done, the
 * address to update.
 */
public interface DfuCallback {
    void onUpdateSucceeded();
    void onUpdateFailed();
    void onPrepared(String bda);
}
