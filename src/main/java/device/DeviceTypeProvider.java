package device;

import io.toio.android.update.ToioApplication;
import io.toio.android.update.domain.model.FirmwareUpdateInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * The firmware the user chose in the list. It is kept in the app's repository, so every new
 * instance sees the same one.
 */
public final class DeviceTypeProvider {
    public final FirmwareUpdateInfo getFirmware() {
        return ToioApplication.Companion.getToioRepository().getUpdateInfo();
    }

    public final void setFirmware(FirmwareUpdateInfo firmware) {
        Intrinsics.checkNotNullParameter(firmware, "firmware");
        ToioApplication.Companion.getToioRepository().setUpdateInfo(firmware);
    }
}
