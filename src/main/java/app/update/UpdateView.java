/*
 * View contract for the update screen: the presenter asks it for permissions or location enabling,
 * queries Wi-Fi, location and attachment state, and hands it scan progress and each cube's result.
 */
package app.update;

import app.core.MvpView;

public interface UpdateView extends MvpView {
  void requestLocationAccess(String deviceName);
  void requestNotificationAccess(String deviceName);
  void showLocationError(String deviceName);
  void requestBluetoothPermission(String cubeName);
  boolean isWifiEnabled();
  boolean isLocationEnabled();
  boolean isAttached();
  void requestLocationEnable();
  void showLowBattery();
  void showScanning();
  void showScanFinished();
  void showMessage(String message);
  void showResult(String deviceName, String cubeBatteryTxt, int batteryDrawable, String versionText, String cubeBda, UpdateState status);
}
