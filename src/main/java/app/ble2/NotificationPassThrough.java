/*
 * Identity step in the flatMap over notification setup: the inner notification observable is
 * returned as is, so its values flow straight to the subscriber.
 */
package app.ble2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

final class NotificationPassThrough extends Lambda implements Function1 {
    public static final NotificationPassThrough INSTANCE = new NotificationPassThrough();

    NotificationPassThrough() {
        super(1);
    }

    public final ObservableSource invoke(Observable notificationObservable) {
        return notificationObservable;
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Observable) o);
    }
}
