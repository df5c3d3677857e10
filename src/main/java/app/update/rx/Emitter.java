package app.update.rx;

import ble.BleScanner;

/**
 * Producer side of a stream; an Observable pushes results and errors through it.
 */
public interface Emitter {
    void setDisposable(BleScanner disposable);
    void emit(Object result);
    boolean tryError(Throwable throwable);
}
