/*
 * Times one firmware update and stores the outcome. start records the clock, then complete or stop
 * measures the elapsed milliseconds, formats them and saves a DeveloperUpdateInfo holding the
 * current date and time, the target, the duration and a success flag. setPreference must come
 * before complete or stop, or saveLog throws an uninitialized-property exception, and without
 * start the elapsed time is measured from 0.
 */
package app.update.analytics;

import app.developer.DeveloperStorage;
import app.developer.DeveloperUpdateInfo;
import logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateTimer {
    private DeveloperStorage preference;
    private long startTime;
    private final String target;

    public UpdateTimer(String toioTarget) {
        Intrinsics.checkNotNullParameter(toioTarget, "toioTarget");
        this.target = toioTarget;
    }

    private final void logElapsed(boolean isSuccess) {
        long elapsed = System.currentTimeMillis() - this.startTime;
        // Elapsed time is a duration, so it is formatted without any zone offset.
        SimpleDateFormat elapsedFormat = new SimpleDateFormat("mm:ss", Locale.US);
        elapsedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The duration is read as an instant after the epoch in UTC, so 75,000 ms formats as
        // "01:15" with only minutes and seconds printed.
        String elapsedText = elapsedFormat.format(Long.valueOf(elapsed));
        saveLog(elapsedText, isSuccess);
        Logger.log("update time " + elapsedText);
    }

    private final void saveLog(String elapsedText, boolean isSuccess) {
        // This timestamp uses the default time zone, unlike the UTC duration.
        String currentDateTime = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US).format(new Date());
        DeveloperUpdateInfo updateInfo = new DeveloperUpdateInfo(currentDateTime, this.target, elapsedText, isSuccess);
        DeveloperStorage preference = this.preference;
        if (preference == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefarence");
        }
        preference.saveUpdateInfo(updateInfo);
    }

    public final void stop() {
        // stop saves the record with isSuccess false, and complete saves it with true.
        logElapsed(false);
    }

    public final void setPreference(DeveloperStorage prefarence) {
        Intrinsics.checkNotNullParameter(prefarence, "prefarence");
        this.preference = prefarence;
    }

    public final void start() {
        this.startTime = System.currentTimeMillis();
    }

    public final void complete() {
        logElapsed(true);
    }
}
