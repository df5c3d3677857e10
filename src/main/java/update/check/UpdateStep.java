/*
 * Names the pre-update check stages: battery, permissions, location and Bluetooth setting.
 */
package update.check;

public enum UpdateStep {
    None,
    BatteryChecked,
    NotificationPermissionChecked,
    BlueToothPermissionChecked,
    LocationChecked,
    ShouldShowRequestPermissionChecked,
    BlueToothSettingChecked,
}
