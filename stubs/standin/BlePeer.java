/*
 * Base of the device stand-ins (the cube, its bootloader, the console): a Bluetooth LE peer carried
 * by Robolectric's Bluetooth shadows. In range, its advert is stored for the phone's next scan and
 * each connection to its address gets its services. Like a real radio, it answers on its own thread
 * a few milliseconds later: ShadowBluetoothGatt calls the write, read and discovery callbacks inside
 * the app's call, so the peer takes them and hands each on to the app's callback from its thread.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public abstract class BlePeer {
    protected static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** How long the peer takes to answer. */
    private static final long DELAY_MS = 30;

    protected final String address;
    protected final String name;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "stand-in radio");
        thread.setDaemon(true);
        return thread;
    });
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    protected BlePeer(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** The advertising data, as the scan record's bytes. */
    protected abstract byte[] advert();

    /** The services each connection discovers. */
    protected abstract List<BluetoothGattService> services();

    /** What the app wrote to a characteristic, after the write is acknowledged. */
    protected abstract void written(BluetoothGattCharacteristic characteristic, byte[] value);

    protected static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Puts the peer in range: it advertises to the next scan and takes connections. */
    public void inRange() {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, advert()));
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
    }

    private void connected(BluetoothGatt connection) {
        ShadowBluetoothGatt shadow = shadowOf(connection);
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getDescriptor(CCCD) != null) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
        }
        gatt = connection;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(app));
        later(() -> shadow.notifyConnection(address));
    }

    protected void later(Runnable task) {
        radio.schedule(task, DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** Sends a notification of the characteristic with this value, a moment from now. */
    protected void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        later(() -> {
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic, value);
        });
    }

    /** The peer ends the connection, as a device that restarts does; the phone announces the lost link. */
    protected void dropLink() {
        BluetoothGatt connection = gatt;
        Context phone = RuntimeEnvironment.getApplication();
        later(() -> {
            shadowOf(connection).notifyDisconnection(address);
            Intent lost = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, connection.getDevice());
            new Handler(Looper.getMainLooper()).post(() -> phone.sendBroadcast(lost));
        });
    }

    protected static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Takes each callback that the shadow makes inside the app's call and hands it on later. */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            later(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            later(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            later(() -> app.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            later(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            later(() -> app.onCharacteristicRead(gatt, characteristic, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            later(() -> {
                app.onCharacteristicWrite(gatt, characteristic, status);
                written(characteristic, value);
            });
        }
    }
}
