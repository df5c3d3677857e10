package update;

import androidx.annotation.NonNull;

import io.toio.android.update.domain.model.ToioVersion;

import app.core.MvpView;

import app.update.UpdateState;

/**
 * アップデート画面View
 */
public interface UpdateView extends MvpView {

    /**
     * アップデート対象名を表示
     * @param name アップデート対象名
     */
    void showTargetName(@NonNull String name);

    /**
     * Location権限待ち受け表示
     * @param name アップデート対象名
     */
    void showLocationPermissionMessage(@NonNull String name);

    /**
     * Location有効待ち受け表示
     */
    void requestLocationEnable();

    /**
     * BlueTooth権限待ち受け表示
     * @param name アップデート対象名
     */
    void showBluetoothPermissionMessage(@NonNull String name);

    /**
     * Notification待ち受け表示
     * @param name アップデート対象名
     */
    void showNotificationPermissionMessage(@NonNull String name);

    /**
     * スキャン中を表示
     * @param name アップデート対象名
     */
    void showFindingItem(@NonNull String name);

    /**
     * アップデート対処を表示
     * @param version バージョン
     * @param address mac Address
     * @param name デバイス名
     * @param state アップデートステータス
     */
    void showUpdateTarget(@NonNull ToioVersion version, @NonNull String address, @NonNull String name, @NonNull UpdateState state);

    /**
     * エラーを表示
     */
    void showError();

    /**
     * スキャン中を表示
     */
    void showScanning();

    /**
     * Locaion有効状態エラーを表示
     * @param targetName アップデート対象名
     */
    void showLocationError(@NonNull String targetName);

    /**
     * バッテリーの残容量メッセージを表示
     */
    void showBatteryWarning();

    /**
     * Location有効化状態
     * @return 有効状態
     */
    boolean isLocationEnabled();

    /**
     * Wi-Fiの有効状態
     * @return 有効状態
     */
    boolean isWifiEnabled();

    /**
     * View有効状態
     * @return 有効状態
     */
    boolean isViewAttached();
}
