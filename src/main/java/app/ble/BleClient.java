package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.dfu2.BaseClient;
import app.dfu2.DfuClient;
import app.gatt.CommandQueue;
import app.gatt.GattCallbackDispatcher;

/**
 * The GATT client of one console or cartridge: a running command queue, the dispatcher of its
 * callbacks, and the service clients by service UUID. The DFU client is registered at once, so it
 * sees the service discovery.
 */
public class BleClient {
    private final BluetoothDevice device;
    private final CommandQueue queue;
    private final GattCallbackDispatcher dispatcher;
    private final Map<String, BaseClient> services = new HashMap<>();

    public BleClient(Context context, BluetoothDevice device) {
        this.device = device;
        this.queue = new CommandQueue();
        this.queue.start();
        this.dispatcher = new GattCallbackDispatcher(queue);
        services.put("440e0001-361f-4562-a4f0-8b40475d5d43", new DfuClient(dispatcher, context));
    }

    public void setListener(GattCallbackDispatcher.ConnectionListener listener) {
        dispatcher.setConnectionListener(listener);
    }

    public boolean enqueue(CommandQueue.Command command) {
        return queue.enqueue(command);
    }

    public GattCallbackDispatcher dispatcher() {
        return dispatcher;
    }

    public boolean connect(Context context) {
        return dispatcher.connect(device, context.getApplicationContext());
    }

    public void disconnect() {
        dispatcher.disconnect();
    }

    public BaseClient getService(String uuid) {
        return services.get(uuid);
    }
}
