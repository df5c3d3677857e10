package app.ble2;

import e9.Unit;

import g6.RxBleConnection;

import java.util.UUID;

import q9.Function1;

import r9.Lambda;
import r9.ObjectRef;

import app.update.rx.ObservableEmitter;
import app.update.rx.Single;

import x6.Consumer;

/**
 * Performs one read of the battery characteristic. The value goes to BatteryValueHandler and
 * errors go to BatteryErrorForwarder.
 */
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

    /**
     * retry is passed on to the handler. The subscription is stored in the shared reference so
     * either handler can dispose it.
     */
    public final void enableNotify(boolean retry) {
        ObjectRef disposableRef = batteryDisposable;
        Single read = connection.readCharacteristic(UUID.fromString("10B20108-5B3B-4571-9508-CF3EFCD7BBAE"));
        Function1 valueHandler = new BatteryValueHandler(batteryDisposable, retry, readAction, emitter);
        Consumer valueConsumer = (v) -> valueHandler.invoke(v);
        Function1 errorHandler = new BatteryErrorForwarder(emitter, batteryDisposable);
        Consumer errorConsumer = (v) -> errorHandler.invoke(v);
        disposableRef.element = read.subscribe(valueConsumer, errorConsumer);
    }

    @Override
    public Object invoke(Object o) {
        enableNotify((Boolean) o);
        return Unit.INSTANCE;
    }
}
