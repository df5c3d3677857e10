/*
 * Success consumer for the version-request write: it only logs and ignores the bytes written,
 * since the reply is handled by the notification subscription.
 */
package app.ble2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import logging.Logger;

final class WriteSuccessLogger extends Lambda implements Function1 {
    public static final WriteSuccessLogger INSTANCE = new WriteSuccessLogger();

    WriteSuccessLogger() {
        super(1);
    }

    public final void logWriteSuccess(byte[] it) {
        Logger.log("writeCharacteristic success");
    }

    @Override
    public Object invoke(Object o) {
        logWriteSuccess((byte[]) o);
        return Unit.INSTANCE;
    }
}
