package app.mockupdate;

import android.bluetooth.BluetoothDevice;

import device.ScanDevice;
import kotlin.NotImplementedError;
import app.update.rx.GattServiceSet;

/**
 * Fake device with a fixed address and name. The other two methods always throw
 * NotImplementedError, so callers must never reach them.
 */
public final class MockCubeDevice implements ScanDevice {
    @Override
    public BluetoothDevice getBluetoothDevice() {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public String getAddress() {
        return "aaa";
    }

    @Override
    public String getName() {
        return "toio Core Cube";
    }

    @Override
    public GattServiceSet getConnection(boolean disconnect) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }
}
