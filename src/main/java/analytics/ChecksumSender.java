/*
 * Gathers the checksum failures of one firmware check and reports them as a single analytics
 * event. Callers add names with reportChecksumError as each file fails, then call send once at the
 * end. The list is never cleared, so another send would report the same names again.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.toio.android.update.domain.model.analytics.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Collects the firmwares whose checksum failed and sends one event for the whole check:
 * fw_file_broken with their names, or fw_file_normal when there were none.
 */
public final class ChecksumSender {
    private final FirebaseAnalytics analytics;
    private final String appVersion;
    /**
     * Keeps insertion order and keeps duplicates; send joins the names in that order.
     */
    private final List<String> brokenFirmwares = new ArrayList<>();

    public ChecksumSender(Context context, String appVersion) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appVersion, "appVersion");
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.appVersion = appVersion;
    }

    public final void reportChecksumError(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.brokenFirmwares.add(name);
    }

    public final void send() {
        Bundle bundle = new Bundle();
        bundle.putString("app_version", this.appVersion);
        // No failures recorded means the normal event is logged, and it carries only app_version.
        if (this.brokenFirmwares.isEmpty()) {
            this.analytics.logEvent(AnalyticsEvents.INSTANCE.getFw_file_normal(), bundle);
        } else {
            // For example, failures "a.bin" then "b.bin" become the single value "a.bin,b.bin".
            bundle.putString("firmware", TextUtils.join(",", this.brokenFirmwares));
            this.analytics.logEvent(AnalyticsEvents.INSTANCE.getFw_file_broken(), bundle);
        }
    }
}
