/*
 * retryWhen handler for the connection: each upstream error is mapped through GattErrorRetry, so a
 * GATT_ERROR becomes a timer that resubscribes and any other error ends the chain with that error.
 */
package app.ble2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

final class ConnectRetryMapper extends Lambda implements Function1 {
    public static final ConnectRetryMapper INSTANCE = new ConnectRetryMapper();

    ConnectRetryMapper() {
        super(1);
    }

    public final ObservableSource invoke(Observable errors) {
        Function1 retryOnGattError = GattErrorRetry.INSTANCE;
        return errors.flatMap((error) -> (ObservableSource) retryOnGattError.invoke(error));
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Observable) o);
    }
}
