/*
 * Receives the progress and result callbacks of a DFU transfer and turns them into progress-bar
 * updates, analytics reports and calls on the listener handed to show. show must run before any
 * callback that reads context, progressBar, listener or updateRetry, because each of those fields
 * makes the Kotlin Intrinsics helper throw while it is unset. Progress and success are posted to
 * the main looper through a new Handler. The retry and failure paths call back on whichever thread
 * delivered onError. The state field allows one retry per attempt: the first onError after
 * construction or after a completed transfer asks for a retry, and any later error is reported as
 * a failure.
 */
package io.toio.android.update.presentation.presenter.update.cube;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import info.AppInfo;

import io.toio.android.update.domain.model.analytics.AnalyticsAppVersion;
import io.toio.android.update.domain.model.analytics.CubeFailure;
import io.toio.android.update.domain.model.analytics.CubeSuccess;

import app.update.analytics.UpdateResultReporter;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import app.version.AppVersionProvider;

import app.ui.DfuCallback;
import app.ui.DfuProgressUi;
import app.ui.UpdateCallback;

import analytics.AnalyticsReporter;
import dfu.DfuErrorType;

public final class CubeDfuCallback implements DfuProgressUi {
    /**
     * Receives onUpdateSucceeded and onUpdateFailed; only show sets it.
     */
    private DfuCallback listener;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Asked to restart the transfer on the first error of an attempt.
     */
    private UpdateCallback updateRetry;
    /**
     * TryOut means a retry is still allowed; Updating means the next error is final.
     */
    private CubeUpdateFragment.UpdateState state;    // initialized is UpdateState.TryOut

    public CubeDfuCallback() {
        this.state = CubeUpdateFragment.UpdateState.TryOut;
    }

    /**
     * Runs on the main thread from the Runnable posted by onDfuCompleted, and throws if show has
     * not stored a listener.
     */
    private static final void notifySuccessOnMain(CubeDfuCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        DfuCallback listener = callback.listener;
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mListner");
            listener = null;
        }
        listener.onUpdateSucceeded();
    }

    /**
     * Runs on the main thread from the Runnable posted by onProgressChanged, since Android views
     * may only be changed on the main thread.
     */
    private static final void updateProgressOnMain(CubeDfuCallback callback, int progress) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        ProgressBar progressBar = callback.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
            progressBar = null;
        }
        progressBar.setProgress(progress);
    }

    /**
     * Stores the four collaborators that the later callbacks use. It must come before the transfer
     * starts, because the callbacks have no fallback for an unset field other than throwing.
     */
    @Override
    public void show(Context context, ProgressBar progressBar, DfuCallback listener, UpdateCallback updateRetry) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(progressBar, "progressBar");
        Intrinsics.checkParameterIsNotNull(listener, "listner");
        Intrinsics.checkParameterIsNotNull(updateRetry, "updateRetry");
        this.context = context;
        this.progressBar = progressBar;
        this.listener = listener;
        this.updateRetry = updateRetry;
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        Logger.log("onDeviceConnected deviceAddress:" + deviceAddress);
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        Logger.log("onDeviceConnecting deviceAddress:" + deviceAddress);
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        Logger.log("onDeviceDisconnected deviceAddress:" + deviceAddress);
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        Logger.log("onDeviceDisconnecting deviceAddress:" + deviceAddress);
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        Logger.log("onDfuProcessStarting deviceAddress:" + deviceAddress);
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        Logger.log("onDfuCompleted: " + deviceAddress);
        // State is reset before the reports are made, so the next transfer again gets one retry on
        // its first error.
        this.state = CubeUpdateFragment.UpdateState.TryOut;
        Context context = this.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context = null;
        }
        // Both reporters get the same CubeSuccess, built from the firmware version current at completion time,
        // and both run before the UI is told.
        AnalyticsAppVersion version = new AnalyticsAppVersion(AppVersionProvider.Instance.getVersionName(context));
        String firmwareVersion = AppInfo.INSTANCE.getVersion();
        CubeSuccess success = new CubeSuccess(firmwareVersion);
        Context context2 = this.context;
        if (context2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context2 = null;
        }
        new AnalyticsReporter(context2, version).reportSuccess(success);
        Context context3 = this.context;
        if (context3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context3 = null;
        }
        new UpdateResultReporter(context3).reportCubeSuccess(success);
        Context context4 = this.context;
        if (context4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context4 = null;
        }
        // Posted so onUpdateSucceeded runs on the main thread only after both reports are made.
        new Handler(context4.getMainLooper()).post(() -> notifySuccessOnMain(this));
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        Logger.log("onDfuProcessStarted deviceAddress:" + deviceAddress);
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        Logger.log(" deviceAddress:" + deviceAddress);
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        Logger.log("onEnablingDfuMode deviceAddress:" + deviceAddress);
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        Logger.logError("onError deviceAddress:" + deviceAddress);
        // The first failure triggers a retry; a later one is reported as an error.
        if (this.state == CubeUpdateFragment.UpdateState.TryOut) {
            UpdateCallback updateCallback = this.updateRetry;
            if (updateCallback == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mUpdateRetry");
                updateCallback = null;
            }
            updateCallback.onRetry();
            // Only onDfuCompleted puts state back to TryOut. After one retry, every further error
            // on this object is final until a success arrives.
            this.state = CubeUpdateFragment.UpdateState.Updating;
            return;
        }
        Context context = this.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context = null;
        }
        AnalyticsAppVersion version = new AnalyticsAppVersion(AppVersionProvider.Instance.getVersionName(context));
        Context context2 = this.context;
        if (context2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context2 = null;
        }
        AnalyticsReporter reporter = new AnalyticsReporter(context2, version);
        String firmwareVersion = AppInfo.INSTANCE.getVersion();
        // The integer error becomes its decimal text, so 133 becomes "133", and the failure is
        // always filed under DFU_LIBRARY_ERROR.
        String errorCode = String.valueOf(error);
        CubeFailure failure = new CubeFailure(firmwareVersion, DfuErrorType.DFU_LIBRARY_ERROR, errorCode, message, "");
        // The same failure object goes to both reporters, analytics first, before the listener is
        // told.
        reporter.reportFailure(failure);
        Context context3 = this.context;
        if (context3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context3 = null;
        }
        new UpdateResultReporter(context3).reportCubeFailure(failure);
        DfuCallback dfuCallback = this.listener;
        if (dfuCallback == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mListner");
            dfuCallback = null;
        }
        // Called directly rather than posted, so it runs on the thread that delivered onError.
        dfuCallback.onUpdateFailed();
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        // Only this logging callback rejects a null address; the others just concatenate it as the
        // text "null".
        Intrinsics.checkParameterIsNotNull(deviceAddress, "deviceAddress");
        Logger.log("onFirmwareValidating deviceAddress:{" + deviceAddress);
    }

    @Override
    public void onProgressChanged(String deviceAddress, int progress, float speed, float avgSpeed, int currentPart, int partsTotal) {
        Logger.log("onProgresschanged: " + progress);
        Context context = this.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            context = null;
        }
        // A new Handler is made for each event, and the lambda captures progress, so each post
        // carries its own value; an event with 42 sets the bar to 42.
        new Handler(context.getMainLooper()).post(() -> updateProgressOnMain(this, progress));
    }
}
