/*
 * Drives GattCallbackDispatcher on Robolectric's Bluetooth shadows, with the console device
 * connected before each test, and checks how a connection is torn down. One test feeds a
 * disconnect with a timeout status and expects the GATT closed, cleared and the listener told. The
 * other reconnects while a delayed close is still pending and expects that close to leave the new
 * connection untouched.
 */
package app.gatt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class GattCallbackDispatcherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own dispatcher and
     * CommandQueue.
     */
    private final GattCallbackDispatcher dispatcher = new GattCallbackDispatcher(new CommandQueue());
    private BluetoothDevice console;
    /**
     * Set only by the listener's onDisconnected, so it records whether the dispatcher reported the
     * drop.
     */
    private boolean disconnected;

    @Before
    public void connectTheConsole() {
        Phone.ready();
        console = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice("C0:00:00:00:00:20");
        dispatcher.setConnectionListener(new GattCallbackDispatcher.ConnectionListener() {
            @Override
            public void onDisconnected() {
                disconnected = true;
            }

            @Override
            public void onServicesReady() {
            }

            @Override
            public void onError(String message, int errorCode, GattCallbackDispatcher dispatcher) {
            }
        });
        // connect opens the GATT that the tests then read back through getGatt.
        dispatcher.connect(console, context);
    }

    @Test
    public void aLinkLostWithATimeoutStatusClosesTheConnectionAndReportsTheDisconnect() {
        BluetoothGatt gatt = dispatcher.getGatt();

        // Status 8 is the GATT connection-timeout code, passed together with STATE_DISCONNECTED.
        dispatcher.onConnectionStateChange(gatt, 8, BluetoothGatt.STATE_DISCONNECTED);

        assertTrue(disconnected);
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(dispatcher.getGatt());
    }

    @Test
    public void connectingAgainClosesTheOldConnectionAndTheDelayedDisconnectLeavesTheNewOne() {
        BluetoothGatt first = dispatcher.getGatt();
        dispatcher.disconnect(); // still connecting: the close waits 3 s
        dispatcher.connect(console, context);
        BluetoothGatt second = dispatcher.getGatt();

        assertTrue(shadowOf(first).isClosed());
        // Moving the main looper 3 s ahead lets the first disconnect's delayed close run. By then
        // the dispatcher must neither close nor drop the second GATT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(second, dispatcher.getGatt());
        assertFalse(shadowOf(second).isClosed());
    }
}
