package app.mockupdate;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import app.core.BuildFlavor;
import app.developer.DeveloperPreferences;
import app.ui.DfuCallback;
import app.ui.DfuProgressUi;
import app.ui.UpdateCallback;
import logging.Logger;

/**
 * Fake DFU progress screen whose event hooks all ignore their arguments. show sets the bar to a
 * fixed 50, then after 3000 ms on the caller's Looper tells the DfuCallback whether the update
 * succeeded or failed.
 */
public final class MockProgressUpdater implements DfuProgressUi {
    @Override
    public void onDeviceConnected(String deviceAddress) {
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {

    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
    }

    @Override
    public void onError(String deviceAddress, int error, int operation, String message) {
    }

    @Override
    public void show(Context ctx, ProgressBar pb, DfuCallback listner, UpdateCallback updateRetry) {
        pb.setProgress(50);
        new Handler().postDelayed(() -> {
            Logger.debug("mock update 50%");
            // In the "production" mock flavor the result is always success. An exception from
            // onUpdateSucceeded is caught and logged here but not in the branch below, where it
            // leaves the Handler task.
            if ("production".equals(BuildFlavor.MOCK.getValue())){
                try {
                    listner.onUpdateSucceeded();
                } catch (Exception e) {
                    Logger.exception(e);
                }
                return;
            }

            DeveloperPreferences pref = new DeveloperPreferences(ctx);
            // Both checks run, so with both preferences set the callback hears success and then
            // failure; with neither, it hears nothing.
            if (pref.isMockModeSuccess()) {
                listner.onUpdateSucceeded();
            }
            if (pref.isMockModeFailed()) {
                listner.onUpdateFailed();
            }
        }, 3000);
    }
}
