/*
 * The presenter passes getViewContext to the mapper and gives the mapped list to
 * showNotifications.
 */
package notifications;

import android.content.Context;

import app.core.MvpView;

import io.toio.android.update.domain.model.FirmwareUpdateInfo;

import java.util.List;

/**
 * The firmware list screen.
 */
public interface NotificationsView extends MvpView {
    void showNotifications(List<FirmwareUpdateInfo> list);

    Context getViewContext();
}
