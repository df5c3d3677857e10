/*
 * Shows a splash screen that checks each stored firmware image against its expected hash during
 * creation and then routes the user once the remaining splash delay is over. onCreate sets the
 * analytics switch, clears notifications, creates the handler and the ChecksumSender, and times
 * the check. onResume posts the delayed navigation and onPause removes it, so leaving the screen
 * stops the jump and returning restarts the same delay. goToNextScreen opens the agreement screen
 * when the repository wrapper reports nothing available. Otherwise it opens the checksum-error
 * screen after a failed check, or the notifications screen.
 */
package io.toio.android.update.presentation.presenter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import firmware.FirmwareChecksumVerifier;
import firmware.FirmwareRepository;

import logging.Logger;

import io.toio.android.update.ToioApplication;
import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.presentation.presenter.agreement.AgreementActivity;
import io.toio.android.update.presentation.presenter.notifications.CheckSumErrorActivity;
import io.toio.android.update.presentation.presenter.notifications.NotificationsActivity;

import app.core.BuildFlavor;

import app.version.FirmwareRepositoryWrapper;
import app.version.AppVersionProvider;

import analytics.ChecksumSender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SplashActivity extends AppCompatActivity {
    private Handler handler;
    /**
     * Package checked in onCreate; when it has a launch intent and the release value matches,
     * analytics collection stays off.
     */
    private final String catalystPackage = "io.toio.android.catalyst";
    private boolean hasChecksumError;
    /**
     * Read through getSendChecksum, which throws until onCreate has assigned it.
     */
    public ChecksumSender sendChecksum;

    /**
     * Total splash time in milliseconds; the time spent checking checksums in onCreate is
     * subtracted from it.
     */
    private final long splashDurationMs = 3000;
    private long elapsedMs;

    /**
     * Formats both dates to millisecond precision and parses them back, so the result is end minus
     * start in milliseconds, e.g. 10:00:00.100 to 10:00:01.350 gives 1250. A parse failure is only
     * logged, after which the null checks below throw.
     */
    private final long elapsedTime(final Date start, final Date end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

        Date dateStart = null;
        Date dateEnd = null;
        try {
            dateStart = sdf.parse(sdf.format(start));
            dateEnd = sdf.parse(sdf.format(end));
        } catch (ParseException e) {
            Logger.logException(e);
        }
        Intrinsics.checkNotNull(dateEnd);
        Intrinsics.checkNotNull(dateStart);
        long diff = dateEnd.getTime() - dateStart.getTime();
        return diff;

    }

    /**
     * Returns true if no firmware is stored at all or if any image mismatches; the loop keeps
     * going after a failure so every bad image is logged and reported by name.
     */
    private final boolean checkFirmwareChecksums() {
        boolean hasErrors;
        FirmwareRepository firmwareRepository = new FirmwareRepository(this);
        List<FirmwareUpdateInfo> firmwares = firmwareRepository.getFirmwares();
        Logger.logInfo("firmwares is or not empty " + firmwares);
        if (firmwares.isEmpty()) {
            hasErrors = true;
        } else {
            hasErrors = false;
            for (FirmwareUpdateInfo element : firmwares) {
                Logger.logInfo("sha256 " +   element.getName() + ",id:" + element.getProductIdHash() + ",ver:" + element.getVersion().toVersionString() + ", 65");

                FirmwareChecksumVerifier sha256 = new FirmwareChecksumVerifier(element, this);
                // The hash is computed from the firmware bytes and then compared with the hash
                // stored alongside them.
                byte[] ba = sha256.computeHash(element.getFirmware());

                // check firmware
                boolean isValid = sha256.matches(ba, element.getHash());
                if (!isValid) {
                    Logger.logWarning("checksum error " + element.getName());
                    hasErrors = true;
                    getSendChecksum().reportChecksumError(element.getName());
                }
            }
        }

        return hasErrors;
    }


    /**
     * A package without a launch intent counts as not installed, even if it is present on the
     * device.
     */
    private final boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(packageName);
        if (appStartIntent == null) {
            return false;
        } else {
            return true;
        }
    }

    private final void goToNextScreen() {
        Intent intent = null;
        Bundle bundle = new Bundle();
        FirebaseAnalytics with = FirebaseAnalytics.getInstance(this);
        with.logEvent("login", bundle);

        FirmwareRepositoryWrapper firmwareRepositoryWrapper = new FirmwareRepositoryWrapper(ToioApplication.Companion.getToioRepository());

        // The checksum result only decides the route when the wrapper is available; otherwise the
        // agreement screen runs its own check.
        if (!firmwareRepositoryWrapper.isAvailable()) {
            intent = new Intent(this, AgreementActivity.class);
            startActivity(intent);

        } else {
            if (hasChecksumError) {
                intent = new Intent(this, CheckSumErrorActivity.class);
                startActivity(intent);
                finish();
                // Returning here finishes the activity without reaching the send() call below.
                return;
            }

            intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);

        }
        getSendChecksum().send();
        finish();
    }


    /**
     * Show the splash screen to the user for splashDurationMs milliseconds, minus the time already
     * spent on the checksum check, and then navigate to the next screen
     */
    private final  void scheduleNavigation() {
        // The delay is 3000 minus the measured check time, e.g. a 1250 ms check leaves 1750 ms;
        // Handler treats a negative delay as zero, so a check longer than 3000 ms navigates at
        // once.
        handler.postDelayed(new Runnable() {
            public final void run() {
                goToNextScreen();
            }
        }, splashDurationMs - elapsedMs);
    }

    private final void cancelNavigation() {
        // A null token removes every pending callback and message on this handler, including the
        // navigation runnable.
        handler.removeCallbacksAndMessages((Object)null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Disable analytics for everyone. Then, the results are not logged to FireBase.
        firebaseAnalytics.setAnalyticsCollectionEnabled(false);

        // Re-enable collection unless this is the China flavor or a release build with the catalyst app installed
        if (!"production".equals(BuildFlavor.CHINA.getValue())) {
            // Collection is turned back on unless the release value matches and the catalyst
            // package is launchable.
            if (!"release".equals(BuildFlavor.RELEASE.getValue()) || !isPackageInstalled(catalystPackage)) {
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
        }

        NotificationManagerCompat.from(this).cancelAll();
        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // goToNextScreen later runs on the main thread.
        handler = new Handler();
        // Must come before the checksum check, which reports failures through getSendChecksum.
        setSendChecksum(new ChecksumSender(this, AppVersionProvider.Instance.getVersionName(this)));

        Logger.logInfo("Splash Activity onCreate ");

        Date startTime = new Date();

          // Runs synchronously on the main thread; its duration is what elapsedMs records.
          hasChecksumError = checkFirmwareChecksums();

        Date endTime = new Date();
        elapsedMs = elapsedTime(startTime, endTime);
        Logger.logDebug("sha256 time" + elapsedMs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleNavigation();
    }

    public final ChecksumSender getSendChecksum() {
        ChecksumSender sender = this.sendChecksum;
        if (sender == null) {
            // Throws the Kotlin uninitialized-property exception when the field is still null, so
            // callers never receive null.
            Intrinsics.throwUninitializedPropertyAccessException("mSendChecksum");
        }

        return sender;
    }

    public final void setSendChecksum(ChecksumSender sender) {
        Intrinsics.checkNotNullParameter(sender, "<set-?>");
        this.sendChecksum = sender;
    }

}
