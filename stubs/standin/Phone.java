/*
 * The phone's own part under Robolectric: Bluetooth on, the permissions the app asks for granted as
 * a user grants them, Play services installed; and time that passes as on a phone, for the
 * stand-ins answer in real time while the main looper runs on Robolectric's clock. Its scanner
 * (Scanner, registered in robolectric.properties) hands scan results over on the main thread.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class Phone {
    private Phone() {
    }

    public static void ready() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BlePeer.adapter()).setEnabled(true);
        shadowOf(BlePeer.adapter()).setState(BluetoothAdapter.STATE_ON);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = PlayServicesStandIn.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /** Lets the main looper run, in step with the wall clock, until done holds or max has passed. */
    public static boolean runUntil(BooleanSupplier done, Duration max) {
        long start = System.nanoTime();
        long last = start;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() - start > max.toNanos()) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        return true;
    }

    public static void run(Duration time) {
        runUntil(() -> false, time);
    }

    /**
     * Android calls a scan's callback on the main thread; Robolectric's scanner calls it at once, on
     * the thread that starts the scan. This one starts the scan on the main thread.
     */
    @Implements(BluetoothLeScanner.class)
    public static class Scanner extends ShadowBluetoothLeScanner {
        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> super.startScan(filters, settings, callback));
        }
    }
}
