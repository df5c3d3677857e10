package disposables;

import disposable.BleScanner;

/**
 * Implementations receive a BleScanner through setResource.
 */
public interface DisposableConsumer {
    void setResource(BleScanner s);
}
