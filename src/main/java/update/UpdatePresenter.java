/*
 * Runs the pre-update checks and the device scan for the update screen, recording progress in an
 * UpdateStep value. Each check advances the step only from its expected predecessor and stops
 * while the step is below its prerequisite. For that reason start calls them in a fixed order:
 * battery; then notification permission on Android 13+, Bluetooth permission on Android 12+, or
 * location permission and setting on older versions; then the Bluetooth setting. init must run
 * before attach, and attach before onViewCreated or any check. Scan results arrive through an
 * UpdateListener and are forwarded to the UpdateView.
 */
package update;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import update.check.UpdateStep;
import update.check.UpdateManager;
import update.check.UpdateResult;

import io.toio.android.update.R;
import io.toio.android.update.ToioApplication;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;

import java.util.List;

import app.cartridge.update.CartridgeScanner;
import app.cartridge.update.UpdateListener;
import app.core.BasePresenter;
import app.core.BuildFlavor;
import info.AppInfo;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import app.update.UpdateState;
import firmware.FirmwareMapper;

/**
 * アップデートPresenter
 */
public final class UpdatePresenter extends BasePresenter<UpdateView> {
    @NonNull
    public UpdateManager targetList;

    private final Intent bluetoothEnableIntent =
            new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

    /**
     * Request code sent with the enable-Bluetooth intent, so the result can be matched when it
     * comes back.
     */
    private final int requestCode = 6677;

    @NonNull
    public Context context;

    /**
     * Progress through the checks. It is compared with compareTo, so the enum's declaration order
     * is the order in which the checks pass.
     */
    @NonNull
    private UpdateStep state = UpdateStep.None;

    private CartridgeScanner cartridge;
    /**
     * Set by start from its manual argument; when Bluetooth is already on, it makes
     * checkBluetoothState show the scanning view.
     */
    private boolean manualRequest;

    public boolean isRequested() {
        return manualRequest;
    }

    public UpdateResult getTargetStatus() {
        return getTargetList().getUpdateResult();
    }

    /**
     * アップデート前の各種チェックを開始します。
     * @param type タイプ
     * @param manual 手動要求かどうか
     */
    public void start(@NonNull ToioType type, boolean manual) {
        // Resetting to None makes every check run again from the battery step each time start is
        // called.
        state = UpdateStep.None;
        manualRequest = manual;

        // 1. Exact the battery power
        checkBattery();

        // 3. Confirm BLE permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkNotificationPermission();
            }
            checkBluetoothPermission();
        } else {
            // Android 11 and lower need Location permission and Location setting
            checkLocationPermission();
            checkLocationSettings();
        }

        // 4. Exact the BlueTooth setting
        checkBluetoothState();
    }

    @NonNull
    public final UpdateStep getState() {
        return state;
    }

    public final void setState(@NonNull UpdateStep state) {
        Intrinsics.checkNotNullParameter(state, "<set-?>");
        this.state = state;
    }

    @NonNull
    public final Context getContext2() {
        Context context = this.context;
        if (context != null) {
            return context;
        }
        // throwUninitializedPropertyAccessException always throws, so this method never returns
        // null; getTargetList and getToioType use the same guard.
        Intrinsics.throwUninitializedPropertyAccessException("mContext");
        return null;
    }

    @NonNull
    public final UpdateManager getTargetList() {
        UpdateManager updateManager = this.targetList;
        if (updateManager != null) {
            return updateManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mTargetList");
        return null;
    }

    public final void setContext(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.context = context;
    }

    public final void setTargetList(@NonNull UpdateManager updateManager) {
        Intrinsics.checkNotNullParameter(updateManager, "<set-?>");
        this.targetList = updateManager;
    }

    @NonNull
    public final ToioType getToioType() {
        ToioType toioType = this.toioType;
        if (toioType != null) {
            return toioType;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mToioType");
        return null;
    }

    public final void setToioType(@NonNull ToioType toioType) {
        Intrinsics.checkNotNullParameter(toioType, "<set-?>");
        this.toioType = toioType;
    }

    @NonNull
    public ToioType toioType;

    /**
     * 初期化
     *
     * @param context アプリケーションコンテキスト
     * @param toioType ToioType
     */
    public void init(@NonNull Context context, @NonNull ToioType toioType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(toioType, "toioType");
        setToioType(toioType);
        setContext(context);
    }

    /**
     * アップデート対象とカートリッジを設定します。
     *
     * @param updateManager UpdateManager
     * @param cartridge CartridgeScanner
     */
    public final void attach(@NonNull UpdateManager updateManager, @NonNull CartridgeScanner cartridge) {
        Intrinsics.checkNotNullParameter(updateManager, "targetList");
        Intrinsics.checkNotNullParameter(cartridge, "cartridge");
        setTargetList(updateManager);
        // Calls getContext2, so init must have set the context first or this throws.
        getTargetList().init(getContext2());
        this.cartridge = cartridge;
    }

    /**
     * アップデート要求ステータスハンドリング
     */
    public final void handleUpdateStatus() {
        // Only NotUpdate leads to the scanning view; any other result shows the error view.
        if (getTargetList().getUpdateResult() == UpdateResult.NotUpdate) {
            getView().showScanning();
        } else {
            getView().showError();
        }
    }

    /**
     * アクティビティ一時停止
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops any running scan and drops the scanner. startScan returns early while it is null,
        // so attach must be called again before scanning can resume.
        if (cartridge != null) {
            cartridge.stopScan();
        }
        cartridge = null;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Requires attach to have set the UpdateManager; otherwise getTargetList throws.
        getTargetList().init(getContext());
        getView().showTargetName(getTargetList().getDeviceName());
    }

    /**
     * 1. Exact the battery power
     */
    public void checkBattery() {
        // A low battery shows the warning and leaves the step unchanged. Every later check in
        // start then returns early or shows an error.
        if (getTargetList().isPhoneBatteryLow()) {
            getView().showBatteryWarning();
        } else {
            Logger.log("battery Check ok");
            // Advances only from None, so a repeated call after later steps does not move the
            // state backwards.
            if (state == UpdateStep.None) {
                state = UpdateStep.BatteryChecked;
            }
        }
    }

    /**
     * 4. Exact the BlueTooth setting
     */
    public void checkBluetoothState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Unlike the permission checks, an unmet prerequisite here shows the error view
            // instead of returning silently. The prerequisite depends on API level because the two
            // paths in start end in different steps.
            if (state.compareTo(UpdateStep.BlueToothPermissionChecked) < 0) {
                getView().showError();
                return;
            }
        } else {
            if (state.compareTo(UpdateStep.ShouldShowRequestPermissionChecked) < 0) {
                getView().showError();
                return;
            }
        }

        UpdateStep nextStep;
        // With Bluetooth off the step becomes LocationChecked; with it on, it becomes
        // BlueToothSettingChecked, which startScan looks for before handling the update status.
        if (!getTargetList().isBluetoothEnabled()) {
            nextStep = UpdateStep.LocationChecked;
        } else {
            if (manualRequest) {
                getView().showScanning();
            }
            nextStep = UpdateStep.BlueToothSettingChecked;
        }

        state = nextStep;
        // If the MOCK flavor's value equals "production", the scan starts directly; otherwise the
        // system enable-Bluetooth request is launched with requestCode.
        if(Intrinsics.areEqual("production", BuildFlavor.MOCK.getValue())) {
            startScan();
        } else {
            startActivityForResult(bluetoothEnableIntent, requestCode);
        }
    }

    /**
     * 3. Confirm BLE permissions
     */
    public void checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Before Android 13 there is no notification step, so the Bluetooth permission check
            // follows the battery check directly. An unmet prerequisite returns without showing
            // anything.
            if (state.compareTo(UpdateStep.NotificationPermissionChecked) < 0) {
                return;
            }
        } else {
            if (state.compareTo(UpdateStep.BatteryChecked) < 0) {
                return;
            }
        }

        if (getTargetList().isBluetoothPermissionMissing()) {
            // The name passed to the message is the console display string, not the device name.
            getView().showBluetoothPermissionMessage(getContext2().getString(R.string.common_display_console));
        } else {
            Logger.log("bluetoothPermission Check ok");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Advances only from the immediate predecessor, so the step never skips ahead or
                // moves back.
                if (state == UpdateStep.NotificationPermissionChecked) {
                    state = UpdateStep.BlueToothPermissionChecked;
                }
            } else {
                if (state == UpdateStep.BatteryChecked) {
                    state = UpdateStep.BlueToothPermissionChecked;
                }
            }
        }
    }

    /**
     * 3.2.1 Confirm Location permission
     */
    public void checkLocationPermission() {
        if (this.state.compareTo(UpdateStep.BatteryChecked) < 0) {
            return;
        }
        // 3.2.1
        if (getTargetList().isLocationPermissionMissing()) {
            getView().showLocationPermissionMessage(getContext2().getString(R.string.common_display_console));
        } else {
            Logger.log("locationPermission Check ok");
            // Moves to LocationChecked only from BatteryChecked; checkLocationSettings requires
            // LocationChecked before it does anything.
            if (state == UpdateStep.BatteryChecked) {
                state = UpdateStep.LocationChecked;
            }
        }
    }

    /**
     * 3.3 Confirm Notification permission
     */
    public void checkNotificationPermission() {
        if (this.state.compareTo(UpdateStep.BatteryChecked) < 0) {
            return;
        }
        if (getTargetList().isNotificationPermissionMissing()) {
            getView().showNotificationPermissionMessage(getContext2().getString(R.string.common_display_console));
        } else {
            Logger.log("notificationPermission Check ok");
            if (state == UpdateStep.BatteryChecked) {
                state = UpdateStep.NotificationPermissionChecked;
            }
        }
    }

    /**
     * Exact the airplain mode state
     * @param context context
     */
    private boolean isAirplaneModeOn(Context context) {
        // Reads the Global airplane-mode key through Settings.System with a default of 0; any
        // nonzero value counts as on.
        return Settings.System.getInt(
                context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON,
                0
        ) != 0;
    }

    /**
     * 3.2.2 Confirm Exact Location isEnabled
     */
    public void checkLocationSettings() {
        if (state.compareTo(UpdateStep.LocationChecked) < 0) {
            return;
        }

        // 3.2.2
        if (!getView().isLocationEnabled()) {

            // 3.2.3
            if (isAirplaneModeOn(getContext2()) && !getView().isWifiEnabled()) {
                // With location off, the error is shown only when airplane mode is on and Wi-Fi is
                // off. In every other location-off case the view is asked to enable location and
                // the step stays unchanged.
                getView().showLocationError(getContext2().getString(R.string.common_display_console));
                return;
            }

            getView().requestLocationEnable();
        } else {
            Logger.log("location Setting Check ok");
            // Unlike the other checks, this step is set without checking the current value, as
            // long as the LocationChecked prerequisite above was met.
            state = UpdateStep.ShouldShowRequestPermissionChecked;
        }
    }

    /**
     * Startup Scan
     */
    public void startScan() {
        if (cartridge == null) {
            return;
        }

        // Right after the Bluetooth setting check, shows the scanning or error view first; the
        // scan below still runs only when the result is NotUpdate.
        if (state == UpdateStep.BlueToothSettingChecked) {
            handleUpdateStatus();
        }

        if (getTargetList().getUpdateResult() != UpdateResult.NotUpdate) {
            return;
        }

        // A scan already in progress is left alone, so a second call neither reinitializes the
        // scanner nor replaces its listener.
        if (cartridge.isScanning()) {
            return;
        }
        cartridge.init(getContext2());
        cartridge.setListener(new UpdateListener() {
            @Override
            public void onTimeout() {
                // Callbacks can arrive after the view is gone, so each one checks isViewAttached
                // first.
                if (getView().isViewAttached()) {
                    getView().showError();
                }
            }

            @Override
            public void onError(@NonNull Throwable t) {
                Intrinsics.checkNotNullParameter(t, "t");
                if (getView().isViewAttached()) {
                    getView().showError();
                }
            }

            @Override
            public void onResult(@NonNull String productId, @NonNull String macAddress, @NonNull ToioVersion toioVersion, @NonNull UpdateState status) {
                Intrinsics.checkNotNullParameter(productId, "productId");
                Intrinsics.checkNotNullParameter(macAddress, "macAddress");
                Intrinsics.checkNotNullParameter(toioVersion, "toioVersion");
                Intrinsics.checkNotNullParameter(status, "status");
                if (getView().isViewAttached()) {
                    // Keeps only major and minor, so version 2.3.1 is stored as "v2.3".
                    AppInfo.INSTANCE.setVersion("v" + toioVersion.getMajor() + "." + toioVersion.getMinor());

                    String name = getContext2().getString(R.string.updatetargetlist_find_item, getTargetList().getDeviceName());
                    getView().showFindingItem(name);
                    if(Intrinsics.areEqual("production", BuildFlavor.MOCK.getValue())) {
                        getView().showUpdateTarget(toioVersion, macAddress, getTargetList().getProductName(), status);
                    } else {
                        // 2. 品番の表示
                        String productName;
                        // Cartridges are named from the scanned productId through FirmwareMapper;
                        // other types use the UpdateManager's product name.
                        if (getToioType() == ToioType.CARTRIDGE) {
                            productName = FirmwareMapper.INSTANCE.getProductName(getContext2(), productId);
                            // 判定不能なケースの品番は未知の品番とする
                            if (Intrinsics.areEqual(productName, getContext2().getString(R.string.product_31b69d3c1a))) {
                                // The name mapped for that one ID is replaced with the
                                // unknown-cartridge name, so that ID is shown as unknown.
                                productName = getContext2().getString(R.string.product_unknown_cartridge);
                            }
                        } else {
                            productName = getTargetList().getProductName();
                        }
                        getView().showUpdateTarget(toioVersion, macAddress, productName, status);
                    }
                }

            }
        });
        cartridge.startScan();
    }

    /**
     * Reset the state to Location isEnabled
     */
    public void resetState() {
        // Returns the step to the one set by the location setting check, which exactly meets
        // checkBluetoothState's prerequisite on Android 11 and lower.
        state = UpdateStep.ShouldShowRequestPermissionChecked;
    }

    /**
     * BlueTooth isEnabled state
     *
     * @return 有効状態
     */
    public boolean isBluetoothEnabled() {
        return getTargetList().isBluetoothEnabled();
    }

    /**
     * スマートフォンからconsole用のファームを削除します。
     */
    public void removeConsoleFirmware() {
        // Removes only the first firmware whose type equals the console type string; the loop
        // stops after one removal.
        List<FirmwareJson> list = ToioApplication.Companion.getToioRepository().getFirmwares();
        for (FirmwareJson firmware : list) {
            if (Intrinsics.areEqual(firmware.getType(), ToioType.CONSOLE.getToioType())) {
                ToioApplication.Companion.getToioRepository().remove(firmware);
                break;
            }
        }
    }
}
