/*
 * Contract for an update environment: set up with the application Context, it reports device
 * identity, Bluetooth and permission state, phone battery and update outcome.
 */
package update.check;

import android.content.Context;

public interface UpdateManager {
    void init(Context appContext);
    String getProductName();
    boolean isBluetoothEnabled();
    boolean isNotificationPermissionMissing();
    boolean isBluetoothPermissionMissing();
    boolean isLocationPermissionMissing();
    boolean isPhoneBatteryLow();
    UpdateResult getUpdateResult();
    String getDeviceName();
    String getDeviceId();
}
