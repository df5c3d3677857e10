/*
 * Lets scans and lists show a cube without hardware. Its address "aaa" is the same one
 * MockConnectionHandler passes to onCubeFound, and it reports a fixed product name.
 */
package app.mockupdate;

import android.bluetooth.BluetoothDevice;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.Timeout;
import io.reactivex.Observable;
import kotlin.NotImplementedError;

/**
 * Fake device with a fixed address and name. The other methods always throw
 * NotImplementedError, so callers must never reach them.
 */
public final class MockCubeDevice implements RxBleDevice {
    /**
     * NotImplementedError extends Error, not Exception, so a catch (Exception) around any of these
     * calls does not stop it.
     */
    @Override
    public BluetoothDevice getBluetoothDevice() {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public String getMacAddress() {
        return "aaa";
    }

    @Override
    public String getName() {
        return "toio Core Cube";
    }

    /**
     * Connecting through RxAndroidBle always fails here, with or without a timeout, so the mock
     * flow must report cube details through the controller instead.
     */
    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout timeout) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public RxBleConnection.RxBleConnectionState getConnectionState() {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }
}
