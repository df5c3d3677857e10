package disposables;

import java.util.concurrent.atomic.AtomicReference;

import disposable.BleScanner;

public final class ReplaceableDisposable extends AtomicReference<BleScanner> implements BleScanner {
    public ReplaceableDisposable() {
    }

    public ReplaceableDisposable(BleScanner initialValue) {
        // A plain lazySet suffices because the instance is not yet shared.
        lazySet(initialValue);
    }

    public boolean replace(BleScanner next) {
        return FirmwareItem.replace(this, next);
    }

    public boolean update(BleScanner next) {
        return FirmwareItem.set(this, next);
    }

    @Override
    public void dispose() {
        FirmwareItem.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        // Disposal state is judged from the currently held value.
        return FirmwareItem.isDisposed((BleScanner) get());
    }
}
