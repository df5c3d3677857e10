/*
 * Customises a DfuBaseService so that its progress goes to a NotificationHost built in onCreate.
 * The base builder is set up for error and foreground notifications that open CubeUpdateActivity.
 * Each progress update records whether an update is still running. onTaskRemoved records that the
 * task is gone and, if an update was running, reposts results through the host. onCreate must run
 * before any progress update, because mToioNotification is null until then.
 */
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.toio.android.update.R;
import io.toio.android.update.presentation.presenter.update.cube.CubeUpdateActivity;

import app.notification.DfuNotifier;
import app.notification.NotificationHost;

import logging.Logger;

import ui.NotificationActivity;

public final class ToioCoreCubeDfuService extends DfuBaseService {
    /**
     * Assigned once in onCreate; holds the DfuNotifier attached to the application context.
     */
    private NotificationHost mToioNotification;
    /**
     * Set by onTaskRemoved and never cleared; once true, each later progress value in the
     * indeterminate branch also cancels NOTIFICATION_ID.
     */
    private boolean isTaskRemoved;
    /**
     * Rewritten on every progress update; onTaskRemoved reads it to decide whether results are
     * reposted.
     */
    private boolean isUpdating;

    @Override
    protected boolean isDebug() {
        return false;
    }

    @Override
    protected void updateProgressNotification(NotificationCompat.Builder builder, int progress) {
        // Progress is shown through mToioNotification instead.
    }

    @Override
    protected void updateErrorNotification(NotificationCompat.Builder builder) {
        Intent intent = new Intent(this, CubeUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // From Build.VERSION_CODES.S on, a PendingIntent must state its mutability, so
        // FLAG_IMMUTABLE is passed there and 0 on older releases.
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);
        // Empty text with setProgress(0, 0, true) gives an indeterminate bar, and with auto-cancel
        // off, tapping keeps the notification.
        builder.setSmallIcon(R.drawable.ic_update_00)
                .setContentTitle(getString(R.string.notification_cube_title))
                .setContentText("")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendIntent)
                .setAutoCancel(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setProgress(0, 0, true)
                .setColor(Color.GRAY);
    }

    @Override
    public void updateProgressNotification() {
        super.updateProgressNotification();

        // Read after the super call, from the progress state held by the base class.
        int percentage = mProgressInfo.getProgress();

        // Values -7 to -1 show the indeterminate progress notification. Only -5 to -1 keep isUpdating true, so -7
        // and -6 set it false.
        if (PROGRESS_ABORTED <= percentage && percentage < 0) {
            mToioNotification.showIndeterminateProgress();

            isUpdating = PROGRESS_DISCONNECTING <= percentage && percentage < 0;
            // Notification 283 is cancelled only after the task has been removed.
            if (isTaskRemoved) NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        } else {
            // Any other value, including values below -7, marks an update in progress and is
            // passed to showProgress.
            isUpdating = true;
            mToioNotification.showProgress(percentage);
        }
    }

    @Override
    protected void updateForegroundNotification(NotificationCompat.Builder builder) {
        Intent intent = new Intent(this, CubeUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);
        // Same setup as the error notification, except that the content text is null instead of
        // empty.
        builder.setSmallIcon(R.drawable.ic_update_00)
                .setContentText(null)
                .setContentTitle(getString(R.string.notification_cube_title))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendIntent)
                .setAutoCancel(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setProgress(0, 0, true)
                .setColor(Color.GRAY);
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DfuNotifier toioDfuNotifier = new DfuNotifier();
        Context context = getApplicationContext();
        // Attached to the application context rather than to the service itself.
        toioDfuNotifier.attach(context);
        mToioNotification = toioDfuNotifier;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        Logger.log("task removed");

        isTaskRemoved = true;
        // Results are reposted only if the last progress update marked an update as running; the
        // removed task's intent is passed through.
        if (isUpdating) mToioNotification.repostResults(intent);
    }
}
