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
 * The phone-side state the update lists check before scanning, with the names the list presenters
 * give it: isReady is a too-low phone battery, isUpdateNeeded a missing notification permission,
 * isUpdateAvailable a missing Bluetooth permission, isBusy a missing location permission and
 * isConnected Bluetooth being on. Names and id come from the firmware the user chose.
 */
public final class ToioApplicationTargetList implements UpdateManager {
    private Context context;

    @Override
    public void init(Context appContext) {
        this.context = appContext;
    }

    @Override
    public boolean isReady() {
        // The system's own low-battery state (the sticky battery broadcast); none counts as not low.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean low = battery != null && battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
        return low || new DeveloperPreferences(context).isPhoneBatteryEnabled();
    }

    @Override
    public boolean isUpdateNeeded() {
        return Build.VERSION.SDK_INT >= 33 && !isGranted(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Override
    public boolean isUpdateAvailable() {
        return Build.VERSION.SDK_INT >= 31
                && !(isGranted(Manifest.permission.BLUETOOTH_SCAN) && isGranted(Manifest.permission.BLUETOOTH_CONNECT));
    }

    @Override
    public boolean isBusy() {
        return !isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean isConnected() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public UpdateResult getUpdateResult() {
        return ToioApplication.Companion.getToioRepository().getUpdateResult();
    }

    @Override
    public String getLatestVersion() {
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
