/*
 * Stateless error consumer for the queued GATT step: it only logs, so a failure there does not
 * stop the connection chain.
 */
package app.ble2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import logging.Logger;

final class GattErrorLogger extends Lambda implements Function1 {
    public static final GattErrorLogger INSTANCE = new GattErrorLogger();

    GattErrorLogger() {
        super(1);
    }

    public final void logGattError(Throwable it) {
        Logger.log("GATT operation error: " + it);
    }

    @Override
    public Object invoke(Object o) {
        logGattError((Throwable) o);
        return Unit.INSTANCE;
    }
}
