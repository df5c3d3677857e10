/*
 * On each resume, redraws the details screen: first the card for the type given at construction,
 * then the text asset named by the firmware held in the app repository.
 */
package contract;

import app.core.BasePresenter;
import app.firmware.local.TextAssetReader;

import device.DeviceTypeProvider;

import io.toio.android.update.domain.model.ToioType;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fills the firmware details screen: the chosen firmware's card and its information text asset.
 */
public final class UpdateInfoPresenter extends BasePresenter<UpdateInfoView> {
    private final ToioType type;

    public UpdateInfoPresenter(ToioType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    @Override
    public void onResume() {
        getView().showInfo(type);
        // The firmware is read again on every resume and comes from the shared repository, not
        // from type.
        String information = new DeviceTypeProvider().getFirmware().getInformation();
        getView().showUpdateText(new TextAssetReader(getView().getHostContext()).readTextAsset(information));
    }
}
