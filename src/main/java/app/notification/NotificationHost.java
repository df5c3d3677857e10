/*
 * Operations for a progress notification: indeterminate or percentage progress, reporting results
 * or failure from an Intent, and fetching notifications.
 */
package app.notification;

import android.app.Notification;
import android.content.Intent;

public interface NotificationHost {
    void showIndeterminateProgress();

    void repostResults(Intent intent);

    void showProgress(int percent);

    void notifyFailure(Intent intent);

    Notification getNotification();

    Notification getNotificationById(int id);
}
