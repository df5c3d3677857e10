package app.update.rx;

import ble.BleScanner;

/**
 * Consumer side; receives the disposable first, then results or an error.
 */
public interface Observer {
    void onSubscribe(BleScanner disposable);
    void onNext(Object result);
    void onError(Throwable throwable);
};
