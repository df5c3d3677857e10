/*
 * Service that keeps an update-result notification in the foreground and reposts results when the
 * app's task is removed. onCreate builds a DfuNotifier on the application context and stores it as
 * the NotificationHost that the later callbacks use. Each start command promotes the service with
 * the notification whose id arrives in the intent extra.
 */
package io.toio.android.update.presentation.presenter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import logging.Logger;

import app.notification.DfuNotifier;
import app.notification.NotificationHost;

public final class UpdateResultNotificationService extends Service {

    private NotificationHost toioNotification;

    @Nullable
    @Override
    public IBinder onBind(@Nullable Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("create service");
        DfuNotifier notifier = new DfuNotifier();
        notifier.attach(getApplicationContext());
        toioNotification = notifier;

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        if (intent != null) {
            // A missing extra yields id 0.
            int notificationId = intent.getIntExtra("io.toio.android.update.domain.usecase.notification.EXTRA_NOTIFICATION_ID", 0);
            startForeground(notificationId, toioNotification.getNotificationById(notificationId));
        }

        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(@Nullable Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.log("task removed");
        // Results are reposted before stopSelf, so they remain after the service ends.
        toioNotification.repostResults(rootIntent);
        stopSelf();
    }

}
