package app.ble2;

import java.util.concurrent.TimeUnit;

import q9.Function1;

import r9.Lambda;

import app.update.rx.Observable;
import app.update.rx.ObservableSource;

import y9.Regex;

import logging.Logger;

/**
 * Handles each connection error. Errors matching GATT_ERROR resubscribe after 500 ms. Any other
 * error ends the retries and is passed on. Every GATT_ERROR is retried, with no count limit here.
 */
final class GattErrorRetry extends Lambda implements Function1 {
    public static final GattErrorRetry INSTANCE = new GattErrorRetry();

    GattErrorRetry() {
        super(1);
    }

    public final ObservableSource invoke(Throwable error) {
        Observable retry;
        if ((new Regex("GATT_ERROR"))
                .a(error.toString())) {
            Logger.log("Retry connect due to GATT_ERROR(status=133)");
            retry = Observable.timer(500L, TimeUnit.MILLISECONDS);
        } else {
            retry = Observable.error(error);
        }
        return retry;
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Throwable) o);
    }
}
