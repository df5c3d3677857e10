package app.ui;

/**
 * Reports how a firmware update ended, succeeded or failed, plus status text.
 */
public interface DfuCallback {
    void onUpdateSucceeded();
    void onUpdateFailed();
    void onStatus(String message);
}
