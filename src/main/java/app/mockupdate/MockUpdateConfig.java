/*
 * Serves update-check data in mock mode. The update result and firmware info come from the shared
 * repository of ToioApplication, and FirmwareMapper turns the firmware's product id hash into
 * product and display names. The device id is a fixed string.
 */
package app.mockupdate;

import android.content.Context;

import firmware.FirmwareMapper;
import io.toio.android.update.ToioApplication;
import update.check.UpdateManager;
import update.check.UpdateResult;

/**
 * Reports Bluetooth always on, no permission missing and the phone battery never low.
 */
public final class MockUpdateConfig implements UpdateManager {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public UpdateResult getUpdateResult() {
        return ToioApplication.Companion.getToioRepository().getUpdateResult();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return true;
    }

    @Override
    public boolean isNotificationPermissionMissing() {
        return false;
    }

    @Override
    public boolean isPhoneBatteryLow() {
        return false;
    }

    @Override
    public boolean isBluetoothPermissionMissing() {
        return false;
    }

    @Override
    public boolean isLocationPermissionMissing() {
        return false;
    }

    @Override
    public String getProductName() {
        // init must come before this and getDeviceName, as both pass mContext to FirmwareMapper.
        return FirmwareMapper.INSTANCE.getProductName(mContext, ToioApplication.Companion.getToioRepository().getFirmwareInfo().getProduct_id_hash());
    }

    @Override
    public String getDeviceName() {
        return FirmwareMapper.INSTANCE.getDisplayName(mContext, ToioApplication.Companion.getToioRepository().getFirmwareInfo().getProduct_id_hash());
    }

    @Override
    public String getDeviceId() {
        return "mock caution target";
    }
}
