package app.notification;

import android.app.Notification;
import android.content.Intent;

/**
 * Notification access for callers: the current notification, or one fetched by id.
 */
public interface NotificationHost {
    void cancelAll();

    void setIntent(Intent intent);

    void setId(int id);

    void setContentIntent2(Intent intent);

    Notification getNotification();

    Notification getNotificationById(int id);
}
