/*
 * Starts one read of a fixed characteristic and sends its bytes to BatteryValueHandler or its
 * error to BatteryErrorForwarder; both share this object's emitter and disposable reference. The
 * retry flag goes to the value handler, and readAction holds this same object so the handler can
 * start another read.
 */
package app.ble2;

import kotlin.Unit;

import com.polidea.rxandroidble2.RxBleConnection;

import java.util.UUID;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import io.reactivex.ObservableEmitter;
import io.reactivex.Single;

import io.reactivex.functions.Consumer;

final class BatteryReadAction extends Lambda implements Function1 {
    final ObjectRef batteryDisposable;
    final RxBleConnection connection;
    final ObjectRef readAction;
    final ObservableEmitter emitter;

    BatteryReadAction(ObjectRef batteryDisposable, RxBleConnection connection,
            ObjectRef readAction, ObservableEmitter emitter) {
        super(1);
        this.batteryDisposable = batteryDisposable;
        this.connection = connection;
        this.readAction = readAction;
        this.emitter = emitter;
    }

    public final void readBattery(boolean retry) {
        Single read = connection.readCharacteristic(UUID.fromString("10B20108-5B3B-4571-9508-CF3EFCD7BBAE"));
        Function1 valueHandler = new BatteryValueHandler(batteryDisposable, retry, readAction, emitter);
        Consumer valueConsumer = (v) -> valueHandler.invoke(v);
        Function1 errorHandler = new BatteryErrorForwarder(emitter, batteryDisposable);
        Consumer errorConsumer = (v) -> errorHandler.invoke(v);
        // Storing the subscription lets either handler dispose it; a retry overwrites it with the
        // new read's subscription.
        batteryDisposable.element = read.subscribe(valueConsumer, errorConsumer);
    }

    @Override
    public Object invoke(Object o) {
        readBattery((Boolean) o);
        return Unit.INSTANCE;
    }
}
