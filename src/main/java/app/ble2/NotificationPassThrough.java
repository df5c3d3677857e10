package app.ble2;

import q9.Function1;

import r9.Lambda;

import app.update.rx.Observable;
import app.update.rx.ObservableSource;

/**
 * Returns the per-notification observable unchanged, so flatMap emits each notified value.
 */
final class NotificationPassThrough extends Lambda implements Function1 {
    public static final NotificationPassThrough INSTANCE = new NotificationPassThrough();

    NotificationPassThrough() {
        super(1);
    }

    public final ObservableSource invoke(Observable notificationObservable) {
        return (ObservableSource) notificationObservable;
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Observable) o);
    }
}
