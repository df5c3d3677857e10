/*
 * Acts as the single BluetoothGattCallback of a connection. It keeps a coarse ConnectionState,
 * forwards every GATT event to the registered callbacks, and tells the ConnectionListener about
 * errors, disconnection and readiness. It also releases the shared CommandQueue's running command
 * when a descriptor write or service discovery completes. connect opens the link,
 * onConnectionStateChange starts service discovery, and onServicesDiscovered moves to READY. The
 * callback list is copy-on-write: add and remove build a new list and swap the volatile reference,
 * so a dispatch loop keeps iterating its own snapshot.
 */
package app.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;

import logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GattCallbackDispatcher extends BluetoothGattCallback {
    private static final String logTag = "pa.b";

    public enum ConnectionState {
        // BluetoothProfile.STATE_DISCONNECTED
        STATE_DISCONNECTED,
        // user request disconnection
        STATE_DISCONNECTING,
        // BluetoothProfile.STATE_CONNECTING
        STATE_CONNECTING,
        // BluetoothProfile.STATE_CONNECTED
        STATE_CONNECTED,
        // Service discovery is in progress
        STATE_DISCOVERING,
        // All services are discovered
        STATE_SERVICES_DISCOVERED,
        // Service is in ready state
        STATE_READY
    }

    /**
     * Maps the platform's integer connection states to the enum; the discovery and ready states
     * have no platform counterpart.
     */
    private static final Map<Integer, ConnectionState> stateMap = new HashMap<Integer, ConnectionState>() {{
        put(BluetoothGatt.STATE_CONNECTED, ConnectionState.STATE_CONNECTED);
        put(BluetoothGatt.STATE_CONNECTING, ConnectionState.STATE_CONNECTING);
        put(BluetoothGatt.STATE_DISCONNECTED, ConnectionState.STATE_DISCONNECTED);
        put(BluetoothGatt.STATE_DISCONNECTING, ConnectionState.STATE_DISCONNECTING);
    }};


    public interface ConnectionListener {
        /**
         * state disconnected
         */
        void onDisconnected();

        /**
         * All services are discovered
         */
        void onServicesReady();

        /**
         * error occurred on the connection
         */
        void onError(String message, int errorCode, GattCallbackDispatcher dispatcher);
    }

    /**
     * Null until the first connect; disconnect() treats null like any state other than
     * DISCONNECTED.
     */
    private ConnectionState connectionState;

    private BluetoothGatt gatt;

    private volatile List callbacks = new ArrayList(); // BluetoothGattCallback

    private final CommandQueue commandQueue;
    private ConnectionListener connectionListener;

    public GattCallbackDispatcher(CommandQueue commandQueue) {
        this.commandQueue = commandQueue;
    }

    private void notifyError(String message, int errorCode) {
        if (this.connectionListener != null) {
            this.connectionListener.onError(message, errorCode, this);
        }
    }

    /**
     * Looks up a public no-argument method named refresh by reflection and returns its Boolean
     * result. A missing method or a failed call is logged and gives false, and callers ignore that
     * result and go on closing.
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt)).booleanValue();
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Logger.errorWithTag(logTag, "An exception occured while refreshing device");
        }
        return false;
    }

    public void addCallback(BluetoothGattCallback callback) {
        Logger.debug("add callback");
        List current = new ArrayList(this.callbacks);
        current.add(callback);
        this.callbacks = current;
    }

    /**
     * Any existing gatt is disconnected, refreshed and closed before the new connection replaces it.
     * autoConnect is false. Returns false when connectGatt yields null.
     */
    public boolean connect(BluetoothDevice device, Context applicationContext) {
        Logger.debug("connecting");
        if (this.gatt != null) {
            this.gatt.disconnect();
            refreshGatt(this.gatt);
            this.gatt.close();
        }
        // Passing this routes every event of the new connection here, and callbacks added earlier
        // stay registered across reconnects.
        this.gatt = device.connectGatt(applicationContext, false, this);
        Logger.info("MGATT Client CONNECT ========================");
        // Set to CONNECTING even when connectGatt returned null.
        this.connectionState = ConnectionState.STATE_CONNECTING;
        return this.gatt != null;
    }

    /**
     * The state becomes DISCONNECTED at once. The real disconnect, refresh and close of the gatt
     * open now run later on the caller's Looper: after 3000 ms if still connecting, otherwise
     * immediately. Unless a new connection has replaced it meanwhile, the task finally leaves the
     * state at DISCONNECTING.
     */
    public void disconnect() {
        if (this.connectionState != ConnectionState.STATE_DISCONNECTED) {
            // The connection open now is captured, so the delayed task closes it rather than
            // whatever this.gatt holds when the task runs.
            final BluetoothGatt gatt = this.gatt;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (gatt != null) {
                        Logger.info("MGATT Client DISCONNECT =======================");
                        gatt.disconnect();
                        GattCallbackDispatcher.this.refreshGatt(gatt);
                        try {
                            gatt.close();
                        } catch (Throwable e) {
                            Logger.errorWithCause(e, "failed to BluetoothGatt.close()");
                        }
                        if (GattCallbackDispatcher.this.gatt == gatt) {
                            GattCallbackDispatcher.this.gatt = null;
                            GattCallbackDispatcher.this.connectionState = ConnectionState.STATE_DISCONNECTING;
                        }
                    }
                }
            }, this.connectionState == ConnectionState.STATE_CONNECTING ? 3000 : 0);
            // Set only after posting, so the delay chosen above still sees the previous state:
            // CONNECTING gives 3000 ms, anything else 0.
            this.connectionState = ConnectionState.STATE_DISCONNECTED;
        }
    }

    public CommandQueue getCommandQueue() {
        return this.commandQueue;
    }

    public BluetoothGatt getGatt() {
        return this.gatt;
    }

    public void removeCallback(BluetoothGattCallback callback) {
        Logger.debug("remove callback");
        List current = new ArrayList(this.callbacks);
        current.remove(callback);
        this.callbacks = current;
    }

    /**
     * Requires an open gatt. Only high or low-power priority is ever requested, never balanced.
     */
    public void setHighPriority(boolean isHigh) {
        if (isHigh) {
            this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        } else {
            this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
        }
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        Logger.debug(String.format("chr changed %s", c.getUuid().toString()));
        // Each callback runs in its own try block, so one throwing callback does not keep the
        // others from hearing of the change. The other dispatch methods have no such guard, and an
        // exception there stops their loop.
        for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
            try {
                cb.onCharacteristicChanged(gatt, c);
            } catch (Exception ex) {
                Logger.stackTrace(ex);
            }
        }
    }

    /**
     * Characteristic reads and writes do not release the CommandQueue here. A command that issues
     * one holds the lock until a callback or other caller runs releaseCommand.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        Logger.debug(String.format("chr read %d", status));
        for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
            cb.onCharacteristicRead(gatt, c, status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        Logger.debug(String.format("chr write status %x", status));
        for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
            cb.onCharacteristicWrite(gatt, c, status);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int executionStatus, int newState) {
        Logger.debug(String.format("[%s] connection state changed to %d state %d", gatt.getDevice().getAddress(), newState, executionStatus));
        // A non-zero status reports an error but still falls through to forwarding and service
        // discovery below, unless the link is lost: a disconnect, whatever its status, closes.
        if (executionStatus != BluetoothGatt.GATT_SUCCESS && newState != BluetoothGatt.STATE_DISCONNECTED) {
            // For example, newState CONNECTED with a non-zero status reports the error here and
            // skips the CONNECTED branch, leaving connectionState unchanged. It then still
            // forwards the event, asks for service discovery and sets DISCOVERING.
            notifyError("error.connection_state", executionStatus);
        } else if (newState == BluetoothGatt.STATE_CONNECTED) {
            this.connectionState = ConnectionState.STATE_CONNECTED;
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            Logger.info("MGATT Client CLOSING ============================");
            Logger.debug("state disconnected");
            this.connectionState = ConnectionState.STATE_DISCONNECTED;
            // Reported even when the status is GATT_SUCCESS, so on an ordinary disconnect the
            // listener gets onError with code 0 before onDisconnected.
            notifyError("error.connection_state", executionStatus);
            if (this.connectionListener != null) {
                this.connectionListener.onDisconnected();
            }
            if (this.gatt != null) {
                try {
                    this.gatt.close();
                } catch (Throwable e2) {
                    Logger.errorWithCause(e2, "failed to BluetoothGatt.close()");
                }
                this.gatt = null;
            }
            this.connectionState = ConnectionState.STATE_DISCONNECTED;
            // The callbacks still hear of the lost link, as GattCallback reports a timeout (8).
            for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
                // Forwards the gatt passed to this method, since this.gatt has just been cleared.
                cb.onConnectionStateChange(gatt, executionStatus, newState);
            }
            return;
        } else {
            // CONNECTING or DISCONNECTING with a success status lands here. Like the branches
            // above, it goes on to forward the event and request discovery.
            Logger.warn("unknown state");
        }
        for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
            cb.onConnectionStateChange(gatt, executionStatus, newState);
        }
        // Discovery is asked of this.gatt, not the parameter. When that is null or
        // discoverServices returns false, the listener gets an error carrying the original status.
        if (this.gatt == null || !this.gatt.discoverServices()) {
            notifyError("error.init_discover_service", executionStatus);
        }
        // Set even when discovery could not be started.
        this.connectionState = ConnectionState.STATE_DISCOVERING;
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
            cb.onDescriptorRead(gatt, descriptor, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Logger.debug(String.format("write descriptor %d", status));
        // An insufficient-authentication status leaves the running command holding the lock, so
        // the queue does not advance until a later releaseCommand. The callbacks still see every
        // status.
        if (status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            this.commandQueue.releaseCommand();
        }
        for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
            cb.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
        for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
            cb.onReliableWriteCompleted(gatt, status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int executionStatus) {
        // Released before the status check, so a failed discovery also frees the queue.
        // releaseCommand does nothing when no command is executing.
        this.commandQueue.releaseCommand();
        Logger.debug(String.format("service discovered %d", executionStatus));
        // On failure the state stays DISCOVERING, and neither the callbacks nor onServicesReady
        // are called.
        if (executionStatus != BluetoothGatt.GATT_SUCCESS) {
            notifyError("error.services_discovered", executionStatus);
            return;
        }
        this.connectionState = ConnectionState.STATE_READY;
        for (BluetoothGattCallback cb : (List<BluetoothGattCallback>) this.callbacks) {
            cb.onServicesDiscovered(gatt, executionStatus);
        }
        if (this.connectionListener != null) {
            this.connectionListener.onServicesReady();
        }
    }
}
