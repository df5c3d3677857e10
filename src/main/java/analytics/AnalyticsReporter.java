/*
 * Turns update outcomes into Firebase Analytics events. Every report starts from the bundle that
 * params builds (app version plus the firmware version of the result), then adds its own fields
 * before logging. The cube methods always log the cube events, while the cartridge methods choose
 * between the console and title events by the ToioType passed in.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.analytics.AnalyticsAppVersion;
import io.toio.android.update.domain.model.analytics.AnalyticsEvents;
import io.toio.android.update.domain.model.analytics.CartridgeFailure;
import io.toio.android.update.domain.model.analytics.CartridgeSuccess;
import io.toio.android.update.domain.model.analytics.CubeFailure;
import io.toio.android.update.domain.model.analytics.CubeSuccess;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sends the outcome of an update to analytics: cube_update_*, console_update_* for a console and
 * title_update_* for a cartridge, each with the app version and the result's fields.
 */
public final class AnalyticsReporter {
    /**
     * Obtained once in the constructor and used by all four reports.
     */
    private final FirebaseAnalytics analytics;
    private final AnalyticsAppVersion appVersion;

    public AnalyticsReporter(Context context, AnalyticsAppVersion appVersion) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appVersion, "appVersion");
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.appVersion = appVersion;
    }

    /**
     * Each call makes a new Bundle, so fields added by one report never carry over into the next.
     */
    private Bundle params(String firmwareVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("app_version", this.appVersion.getAppVersion());
        bundle.putString("firmware_version", firmwareVersion);
        return bundle;
    }

    public final void reportSuccess(CubeSuccess success) {
        Intrinsics.checkNotNullParameter(success, "success");
        this.analytics.logEvent(AnalyticsEvents.INSTANCE.getCube_success(), params(success.getFirmwareVersion()));
    }

    public final void reportFailure(CubeFailure failure) {
        Intrinsics.checkNotNullParameter(failure, "failure");
        Bundle bundle = params(failure.getFirmwareVersion());
        // The cube cause is stored as its label text, not as the object; the cartridge failure
        // below passes its cause through as a plain string.
        bundle.putString("cause", failure.getCause().label());
        bundle.putString("dfu_error_code", failure.getDfuErrorCode());
        bundle.putString("dfu_error_message", failure.getDfuErrorMessage());
        bundle.putString("description", failure.getDescription());
        this.analytics.logEvent(AnalyticsEvents.INSTANCE.getCube_failure(), bundle);
    }

    public final void reportSuccess(ToioType toioType, CartridgeSuccess success) {
        Intrinsics.checkNotNullParameter(toioType, "toioType");
        Intrinsics.checkNotNullParameter(success, "success");
        Bundle bundle = params(success.getFirmwareVersion());
        bundle.putString("product_id", success.getProductId());
        // Only ToioType.CONSOLE selects the console event. Any other type logs the title event,
        // and that includes CORE_CUBE if it is passed here.
        this.analytics.logEvent(toioType == ToioType.CONSOLE ? AnalyticsEvents.INSTANCE.getConsole_success() : AnalyticsEvents.INSTANCE.getTitle_success(), bundle);
    }

    public final void reportFailure(ToioType toioType, CartridgeFailure failure) {
        Intrinsics.checkNotNullParameter(toioType, "toioType");
        Intrinsics.checkNotNullParameter(failure, "failure");
        Bundle bundle = params(failure.getFirmwareVersion());
        bundle.putString("product_id", failure.getProductId());
        bundle.putString("cause", failure.getCause());
        bundle.putString("operation_type", failure.getOperationType());
        bundle.putString("description", failure.getDescription());
        // The fields chosen above are the same for both branches; toioType changes only the event
        // name.
        this.analytics.logEvent(toioType == ToioType.CONSOLE ? AnalyticsEvents.INSTANCE.getConsole_failure() : AnalyticsEvents.INSTANCE.getTitle_failure(), bundle);
    }
}
