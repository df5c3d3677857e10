package app.ui;

/**
 * Reports how a firmware update ended, aborted or done, plus status text.
 */
public interface DfuCallback {
    void onAbort();
    void onDone();
    void onStatus(String message);
}
