/*
 * Answers the update lists' pre-scan questions from Android system state: the battery, runtime
 * permissions and the Bluetooth adapter. init must run first, because the battery, permission,
 * Bluetooth and name lookups read the context it stores. The product and display names are looked
 * up through FirmwareMapper by the product id hash of the firmware held in the app repository, the
 * same store that supplies the update result.
 */
package check;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.developer.DeveloperPreferences;

import firmware.FirmwareMapper;

import io.toio.android.update.ToioApplication;

import update.check.UpdateManager;
import update.check.UpdateResult;

/**
 * The phone-side state the update lists check before scanning. Names and id come from the
 * firmware the user chose.
 */
public final class ToioApplicationTargetList implements UpdateManager {
    /**
     * Null until init is called.
     */
    private Context context;

    @Override
    public void init(Context appContext) {
        this.context = appContext;
    }

    @Override
    public boolean isPhoneBatteryLow() {
        // The system's own low-battery state (the sticky battery broadcast); none counts as not low.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing sticky broadcast, or a missing extra, reads as not low.
        boolean low = battery != null && battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
        // When the developer switch is on, this returns true even if the real battery is fine.
        return low || new DeveloperPreferences(context).isPhoneBatteryEnabled();
    }

    @Override
    public boolean isNotificationPermissionMissing() {
        // Below API 33 notifications need no runtime grant, so the answer there is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isGranted(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Override
    public boolean isBluetoothPermissionMissing() {
        // Below API 31 the scan and connect permissions do not exist, so this returns false. From
        // API 31 on, both must be granted; either one missing returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !(isGranted(Manifest.permission.BLUETOOTH_SCAN) && isGranted(Manifest.permission.BLUETOOTH_CONNECT));
    }

    @Override
    public boolean isLocationPermissionMissing() {
        // Checked on every API level, unlike the Bluetooth and notification permissions.
        return !isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device with no Bluetooth service or no adapter reads as disabled, with no exception.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public UpdateResult getUpdateResult() {
        return ToioApplication.Companion.getToioRepository().getUpdateResult();
    }

    @Override
    public String getProductName() {
        // The product name and the device name below are both keyed by the same hash from
        // getDeviceId.
        return FirmwareMapper.INSTANCE.getProductName(context, getDeviceId());
    }

    @Override
    public String getDeviceName() {
        return FirmwareMapper.INSTANCE.getDisplayName(context, getDeviceId());
    }

    @Override
    public String getDeviceId() {
        return ToioApplication.Companion.getToioRepository().getFirmwareInfo().getProduct_id_hash();
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
