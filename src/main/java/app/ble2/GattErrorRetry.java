/*
 * Decides per connection error whether to retry: text containing GATT_ERROR gives a 500 ms timer
 * whose single emission makes retryWhen resubscribe, and anything else gives an error observable
 * ending the chain with that error. This code sets no limit on GATT_ERROR retries.
 */
package app.ble2;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import kotlin.text.Regex;

import logging.Logger;

final class GattErrorRetry extends Lambda implements Function1 {
    public static final GattErrorRetry INSTANCE = new GattErrorRetry();

    GattErrorRetry() {
        super(1);
    }

    public final ObservableSource invoke(Throwable error) {
        Observable retry;
        if ((new Regex("GATT_ERROR"))
                .containsMatchIn(error.toString())) {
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
