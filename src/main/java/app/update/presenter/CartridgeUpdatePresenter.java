/*
 * Drives a cartridge update screen. When the view is created it asks the view to start the update
 * for its toioType and starts an UpdateTimer named by the stored product name. sendPackage and
 * abort only post local broadcasts. A final result arrives through updateError or reportSuccess:
 * each posts STOP_SERVICE, builds a result record from the stored device id and app version, sends
 * it to both AnalyticsReporter and UpdateResultReporter, then stops or completes the timer.
 */
package app.update.presenter;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.AnalyticsReporter;
import app.cartridge.update.CartridgeScanner;
import app.core.BasePresenter;
import app.developer.DeveloperPreferences;
import info.AppInfo;
import logging.Logger;
import app.update.analytics.UpdateResultReporter;
import app.update.analytics.UpdateTimer;
import app.version.AppVersionProvider;

import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.analytics.AnalyticsAppVersion;
import io.toio.android.update.domain.model.analytics.CartridgeFailure;
import io.toio.android.update.domain.model.analytics.CartridgeSuccess;
import io.toio.android.update.presentation.presenter.update.cartridge.CartridgeUpdateErrorHandler;

import kotlin.jvm.internal.Intrinsics;

import update.check.SettingsStore;

public final class CartridgeUpdatePresenter extends BasePresenter<CartridgeUpdateView> implements CartridgeUpdateErrorHandler {

    private final Context context;
    private final ToioType toioType;
    private CartridgeScanner cartridgeUpdate;
    /**
     * Set only by startTimer, but updateError and reportSuccess call it, so they rely on
     * startTimer having run first, as onViewCreated does.
     */
    private UpdateTimer mDevUpdateTime;

    public CartridgeUpdatePresenter(Context context, ToioType toioType) {
        this.context = context;
        this.toioType = toioType;
    }

    public final void setCartridgeUpdate(CartridgeScanner cartridgeUpdate) {
        this.cartridgeUpdate = cartridgeUpdate;
    }

    public void requestUpdate() {
        new SettingsStore().attach(context);
        getView().startUpdate(toioType);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        requestUpdate();
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers registered within this app's
     * process, and the intent carries just the action with no extras.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager
                .getInstance( context )
                .sendBroadcast( intent );
    }

    public void sendPackage()
    {
        sendBroadcast("io.toio.android.update.presentation.presenter.service.SEND_PACKAGE");
    }

    public void abort()
    {
        sendBroadcast("io.toio.android.update.presentation.presenter.service.ABORT");
    }

    public void startTimer()
    {
        SettingsStore settingsStore = new SettingsStore();
        settingsStore.attach(context);
        mDevUpdateTime = new UpdateTimer(settingsStore.getProductName());
        mDevUpdateTime.setPreference(new DeveloperPreferences(context));
        mDevUpdateTime.start();
    }

    @Override
    public void updateError(String cause, String operationType, String description) {
        // A cause of "mock" is only logged: nothing is broadcast, nothing is reported, and the
        // timer keeps running.
        if (Intrinsics.areEqual(cause, "mock")) {
            Logger.log("update Error case mock");
            return;
        }
        sendBroadcast("io.toio.android.update.presentation.presenter.service.STOP_SERVICE");
        // A fresh SettingsStore is attached to the context before its device id is read, as in the
        // other methods here.
        SettingsStore settingsStore = new SettingsStore();
        settingsStore.attach(context);
        // The failure record carries the cause, operation type and description as given, while the
        // success record holds only the device id and app version.
        CartridgeFailure cardridgeFailure = new CartridgeFailure(
                settingsStore.getDeviceId(),
                AppInfo.INSTANCE.getVersion(),
                cause,
                operationType,
                description);
        AnalyticsAppVersion analyticsAppVersion = new AnalyticsAppVersion(AppVersionProvider.Instance.getVersionName(context));
        AnalyticsReporter analytics = new AnalyticsReporter(context, analyticsAppVersion);
        analytics.reportFailure(toioType, cardridgeFailure);
        new UpdateResultReporter(context).reportCartridgeFailure(toioType, cardridgeFailure);
        // The timer stops only after both reports have been sent; reportSuccess calls complete
        // instead.
        mDevUpdateTime.stop();
    }

    public void reportSuccess() {
        sendBroadcast("io.toio.android.update.presentation.presenter.service.STOP_SERVICE");
        SettingsStore settingsStore = new SettingsStore();
        settingsStore.attach(context);
        CartridgeSuccess cardridgeSuccess = new CartridgeSuccess(
                settingsStore.getDeviceId(),
                AppInfo.INSTANCE.getVersion()
        );
        AnalyticsAppVersion analyticsAppVersion = new AnalyticsAppVersion(AppVersionProvider.Instance.getVersionName(context));
        AnalyticsReporter analytics = new AnalyticsReporter(context, analyticsAppVersion);
        analytics.reportSuccess(toioType, cardridgeSuccess);
        new UpdateResultReporter(context).reportCartridgeSuccess(toioType, cardridgeSuccess);
        mDevUpdateTime.complete();
    }

}
