package notifications;

import app.core.BasePresenter;

import firmware.FirmwareMapper;

import io.toio.android.update.ToioApplication;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the shipped firmware list and records the entry the user picks in the app's repository,
 * where the update screens read it.
 */
public final class NotificationsPresenter extends BasePresenter<NotificationsView> {
    /**
     * The list as shown: positions from the list view index it.
     */
    private List<FirmwareJson> firmwares = new ArrayList<>();

    @Override
    public void onViewCreated() {
        firmwares = new ArrayList<>(ToioApplication.Companion.getToioRepository().getFirmwares());
        getView().showNotifications(FirmwareMapper.INSTANCE.toUpdateInfos(getView().getViewContext(), firmwares));
    }

    public final void selectItem(int position) {
        ToioApplication.Companion.getToioRepository().setFirmwareInfo(firmwares.get(position));
    }
}
