/*
 * Runs the update screen through an ordered chain of checks and then a cube scan. startUpdate
 * resets step and runs the battery, permission, location and Bluetooth checks in an order chosen
 * by API level. Each later check returns early unless step has reached the stage it needs, and a
 * check that must ask the view for something leaves step unchanged, so the chain stops there. Once
 * Bluetooth is on and autoStart is set, handleNotUpdate scans through the CubeController. The scan
 * callback connects to found devices and posts each cube's version and battery verdict to the view
 * on the main thread.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import app.ble2.CubeController;
import app.ble2.ScanCallback;
import app.cartridge.update.CartridgeScanner;
import app.core.BasePresenter;
import app.core.BuildFlavor;
import app.developer.DeveloperPreferences;
import info.AppInfo;
import app.update.analytics.UpdateReporter;

import logging.Logger;

import com.polidea.rxandroidble2.RxBleDevice;

import io.toio.android.update.BuildConfig;
import io.toio.android.update.R;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareVersionJson;

import java.util.Objects;

import update.check.BatteryParser;
import update.check.FirmwareVersionChecker;
import update.check.UpdateManager;
import update.check.UpdateResult;
import update.check.UpdateStep;

public final class UpdatePresenter extends BasePresenter<UpdateView> {
    public enum ScanState {
        NONE,
        SCANNING,
        SCANNED,
        SCAN_STOP,
    }

    /**
     * Set by startUpdate; when true, a passing Bluetooth check goes straight on to
     * handleNotUpdate.
     */
    private boolean autoStart;
    /**
     * SCANNING once startScan runs, and SCANNED after a cube with nonzero battery reports;
     * SCAN_STOP, set only through setScanState, makes onCubeFound drop later reports.
     */
    private ScanState scanState = ScanState.NONE;
    /**
     * Launched through startActivityForResult with requestCode 6677 when bluetoothActivationCheck
     * finds Bluetooth off.
     */
    private final Intent enableBluetoothIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
    private final int requestCode = 6677;

    private CubeController cube;
    private CartridgeScanner cartridge;

    /**
     * Progress through the pre-scan checks; compareTo on it follows UpdateStep's declaration
     * order.
     */
    private UpdateStep step = UpdateStep.None;

    public Context context;
    public ToioType toioType;
    public UpdateManager targetList;

    /**
     * Fields stay null until init and initialize run, and both must run before onViewCreated,
     * which reads context and targetList.
     */
    public UpdatePresenter() {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any cube connection is dropped on every pause; cube must have been set by initialize by
        // then.
        this.cube.disconnect();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        var noticeMessage = context.getString(R.string.updatetargetlist_message_cube);
        getView().showMessage(noticeMessage);

        // initialize already called targetList.init; it runs again here with the current context.
        targetList.init(context);

        // With NotUpdate as the result, the chain starts at once with autoStart true, so a fully
        // passing chain scans with no further user action.
        if (targetList.getUpdateResult() == UpdateResult.NotUpdate) {
            startUpdate(this.toioType, true);
        }
    }

    private boolean isAirplaneModeOn(Context context) {
        // The global airplane-mode setting; a missing value defaults to 0, which counts as off.
        return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    public final void setStep(UpdateStep step) {
        this.step = step;
    }

    /**
     * When the phone battery is low, step stays None and every later check returns early. Step only
     * advances from None, so calling this again never moves it back.
     */
    public void checkBatteryLevel() {
        if (targetList.isPhoneBatteryLow()) {
            getView().showLowBattery();
        } else {
            Logger.info("battery Check ok");
            if (this.step == UpdateStep.None) {
                this.step = UpdateStep.BatteryChecked;
            }
        }
    }

    /**
     * Used below API 31. It moves BatteryChecked to LocationChecked, which checkLocationSettings
     * requires.
     */
    public void checkLocationPermission() {
        // Skips until the battery check has passed.
        if (this.step.compareTo(UpdateStep.BatteryChecked) < 0)
            return;

        // With the permission missing, step stays at BatteryChecked, so checkLocationSettings
        // returns early until this passes on a later call.
        if (targetList.isLocationPermissionMissing()) {
            getView().requestLocationAccess(targetList.getDeviceName());
            return;
        }

        Logger.info("locationPermission Check ok");
        // Only BatteryChecked advances, so a step already further on is not moved back.
        if (this.step == UpdateStep.BatteryChecked) {
            this.step = UpdateStep.LocationChecked;
        }
    }

    /**
     * Called from startUpdate only on API 33 and up; it moves BatteryChecked to
     * NotificationPermissionChecked, which checkBluetoothPermission needs there.
     */
    public void checkNotificationPermission() {
        if (this.step.compareTo(UpdateStep.BatteryChecked) < 0)
            return;

        if (targetList.isNotificationPermissionMissing()) {
            getView().requestNotificationAccess(targetList.getDeviceName());
            return;
        }

        Logger.info("notificationPermission Check ok");
        if (this.step == UpdateStep.BatteryChecked) {
            this.step = UpdateStep.NotificationPermissionChecked;
        }
    }

    public void checkBluetoothPermission() {
        // The prior step required depends on API level: from 33 on the notification check must
        // have passed, below that the battery check is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (this.step.compareTo(UpdateStep.NotificationPermissionChecked) < 0)
                return;
        } else if (this.step.compareTo(UpdateStep.BatteryChecked) < 0) {
            return;
        }

        if (targetList.isBluetoothPermissionMissing()) {
            getView().requestBluetoothPermission(targetList.getDeviceName());
            return;
        }

        Logger.info("bluetoothPermission Check ok");
        // Either branch ends at BlueToothPermissionChecked, but only from the one step its guard
        // expects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (this.step == UpdateStep.NotificationPermissionChecked) {
                this.step = UpdateStep.BlueToothPermissionChecked;
            }
        } else if (this.step == UpdateStep.BatteryChecked) {
            this.step = UpdateStep.BlueToothPermissionChecked;
        }
    }

    public void checkLocationSettings() {
        // Needs LocationChecked, which only checkLocationPermission sets in the shown code before
        // the first pass.
        if (this.step.compareTo(UpdateStep.LocationChecked) < 0)
            return;

        if (!getView().isLocationEnabled()) {
            // The location-off dialog is shown only with airplane mode on and Wi-Fi off; every
            // other case asks to enable location.
            if (isAirplaneModeOn(context) && !getView().isWifiEnabled()) {
                getView().showLocationError(targetList.getDeviceName());
                return;
            }

            // Step is left as it was so a later call can retry once the user responds.
            getView().requestLocationEnable();
        } else {
            Logger.info("location Setting Check ok");
            // Set whatever step was before, as long as the guard passed; bluetoothActivationCheck
            // needs this below API 31.
            this.step = UpdateStep.ShouldShowRequestPermissionChecked;
        }
    }

    public void bluetoothActivationCheck() {
        // Below API 31 the location settings check must have passed; from 31 on, the Bluetooth
        // permission check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (this.step.compareTo(UpdateStep.ShouldShowRequestPermissionChecked) < 0)
                return;
        } else {
            if (this.step.compareTo(UpdateStep.BlueToothPermissionChecked) < 0) {
                return;
            }
        }

        // In the mock flavor the Bluetooth checks are skipped and scanning starts at once.
        if (Objects.equals(BuildConfig.FLAVOR, BuildFlavor.MOCK.getValue())) {
            startScan();
            return;
        }

        if (!targetList.isBluetoothEnabled()) {
            // Falling back to LocationChecked lets checkLocationSettings pass its guard again
            // after the enable dialog returns.
            this.step = UpdateStep.LocationChecked;
            startActivityForResult(enableBluetoothIntent, requestCode);
        } else {
            // With autoStart false, the scan waits for a separate handleNotUpdate call.
            this.step = UpdateStep.BlueToothSettingChecked;

            if (autoStart) {
                handleNotUpdate();
            }
        }
    }

    /**
     * Example on API 33 with everything granted: BatteryChecked, then
     * NotificationPermissionChecked, then BlueToothPermissionChecked, then BlueToothSettingChecked
     * and, with autoStart, a scan. On API 30 the location permission and location settings checks
     * replace the two permission checks.
     */
    public void startUpdate(ToioType toioType, boolean autoStart) {
        this.step = UpdateStep.None;
        this.autoStart = autoStart;

        checkBatteryLevel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkNotificationPermission();
            }

            checkBluetoothPermission();
        } else {
            checkLocationPermission();
            checkLocationSettings();
        }

        bluetoothActivationCheck();
    }

    public void handleNotUpdate() {
        // Any result other than NotUpdate leaves the screen as it is and does not scan.
        if (this.getTargetList().getUpdateResult() == UpdateResult.NotUpdate) {
            this.getView().showScanning();
            this.startScan();
        }
    }

    /**
     * A fresh callback is registered on every call, before scanState becomes SCANNING and the
     * controller's scan starts.
     */
    public void startScan() {
        this.cube.init(context);
        this.cube.setScanCallback(new ScanCallback() {
            public final void setBleDevice(final RxBleDevice bleDevice) {
                this.bleDevice = bleDevice;
            }
            public final RxBleDevice getBleDevice() {
                return this.bleDevice;
            }
            // Holds the device last passed to connect so onCubeFound can read its name; it is null
            // until onDeviceFound sees a non-DFU device.
            public RxBleDevice bleDevice;

            @Override
            public void onScanFinished() {
                // Results can arrive after the view has gone, so attachment is checked first.
                if (getView().isAttached()) {
                    getView().showScanFinished();
                }
            }

            @Override
            public void onCubeFound(String battery, String version, String cubeBda) {
                if (getScanState() == ScanState.SCAN_STOP) {
                    return;
                }

                final FirmwareVersionChecker checker = new FirmwareVersionChecker();
                final DeveloperPreferences devPref = new DeveloperPreferences(context);
                // With the battery warning developer option on, getDebugBatteryLevel replaces the
                // parsed battery level.
                final int batteryLevel = devPref.isBatteryWarningEnabled() ? devPref.getDebugBatteryLevel() : BatteryParser.parseBattery(battery);
                final FirmwareVersionJson firmwareVersionJson = checker.getFirmwareVersion();
                AppInfo.INSTANCE.setVersion(version);
                new UpdateReporter(context).reportCube(version);
                // checkUpdate weighs the cube version against firmwareVersionJson and the battery
                // level; the force-update developer option then overrides its answer with
                // DoUpdate.
                UpdateState versionState = checker.checkUpdate(version, firmwareVersionJson, batteryLevel);

                if (devPref.isForceUpdate()) {
                    versionState = UpdateState.DoUpdate;
                }

                var fetchedBleDeviceName = getBleDevice().getName();

                // A device with no name is shown under the common DFU label.
                final String bleDeviceName = fetchedBleDeviceName == null ? context.getString(R.string.common_cube_dfu) : fetchedBleDeviceName;
                final var versionTxt = checker.formatVersion(version);
                final var batteryIcon = getBatteryIconRes(batteryLevel);
                final var mHandler = new Handler(context.getMainLooper());

                // A level of 0 is shown at once as Error and leaves scanState alone; any other
                // level marks the scan SCANNED and shows the checked state after 1000 ms, if the
                // view is still attached.
                if (batteryLevel == 0) {
                    mHandler.post(() -> {
                        getView().showResult(bleDeviceName, String.valueOf(batteryLevel), batteryIcon, versionTxt, cubeBda, UpdateState.Error);
                    });
                } else {
                    setScanState(ScanState.SCANNED);

                    // Copied to a final local because versionState is reassigned and the lambda
                    // needs an effectively final value.
                    final UpdateState resultState = versionState;
                    mHandler.postDelayed(() -> {
                        if (getView().isAttached()) {
                            getView().showResult(bleDeviceName, String.valueOf(batteryLevel), batteryIcon, versionTxt, cubeBda, resultState);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onDeviceFound(RxBleDevice device) {
                // this name marks a cube in DFU mode
                if (!Objects.equals(device.getName(), "toioBLCCb0A")) {
                    setBleDevice(device);
                    cube.connect(device);
                }else {
                    // No connection is made; the view gets empty battery and version text and icon
                    // 0.
                    new UpdateReporter(context).reportDfu();
                    getView().showResult(context.getString(R.string.common_cube_dfu), "", 0,"", device.getMacAddress(), UpdateState.Dfu);
                }
            }
        });

        this.scanState = ScanState.SCANNING;

        this.cube.startScan();
    }

    /**
     * Must run before initialize, whose targetList.init uses this context.
     */
    public void init(Context context, ToioType toioType) {
        this.setToioType(toioType);
        this.setContext(context);
    }

    public final void initialize(UpdateManager targetList, CubeController cube, CartridgeScanner cartridge) {
        this.setTargetList(targetList);
        this.getTargetList().init(context);
        this.cube = cube;
        this.cartridge = cartridge;
    }

    /**
     * Four bands by level: above 75 gives ic_battery_3, 51 to 75 ic_battery_2, 26 to 50
     * ic_battery_1, and 25 or less, including 0, ic_battery_0; for example, 60 gives ic_battery_2.
     * getIdentifier returns 0 when no drawable has that name.
     */
    public final int getBatteryIconRes(int level) {
        if (level > 75) {
            return context.getResources().getIdentifier("ic_battery_3", "drawable", context.getPackageName());
        } else if (level > 50) {
            return context.getResources().getIdentifier("ic_battery_2", "drawable", context.getPackageName());
        } else if (level > 25) {
            return context.getResources().getIdentifier("ic_battery_1", "drawable", context.getPackageName());
        } else {
            return context.getResources().getIdentifier("ic_battery_0", "drawable", context.getPackageName());
        }
    }

    // property
    public final ScanState getScanState() {
        return scanState;
    }

    public final void setScanState(ScanState scanState) {
        this.scanState = scanState;
    }

    public final UpdateStep getStep() {
        return step;
    }


    public final void setContext(Context context) {
        this.context = context;
    }


    public final UpdateManager getTargetList() {
        return targetList;
    }

    public final void setTargetList(UpdateManager targetList) {
        this.targetList = targetList;
    }

    public final ToioType getToioType() {
        return toioType;
    }

    public final void setToioType(ToioType toioType) {
        this.toioType = toioType;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public String getDeviceName() {
        return targetList.getDeviceName();
    }

    public UpdateResult getUpdateResult() {
        return targetList.getUpdateResult();
    }

    /**
     * Sets this step whatever step was before, which is enough to pass bluetoothActivationCheck's
     * guard below API 31.
     */
    public void setShouldShowRequestPermissionChecked() {
        this.step = UpdateStep.ShouldShowRequestPermissionChecked;
    }

    /**
     * This is the same isBluetoothEnabled test that bluetoothActivationCheck uses.
     */
    public boolean isBluetoothEnabled() {
        return targetList.isBluetoothEnabled();
    }

}
