package app.callback;

/**
 * Result callbacks: completion, success data, FirmwareItem status updates and errors.
 */
public interface ResultCallback {

    void onComplete();

    void onSuccess(Object data);

    void onStatus(FirmwareItem status);

    void onError(Throwable throwable);
}
