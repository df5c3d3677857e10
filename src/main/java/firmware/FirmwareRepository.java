/*
 * Loads the shipped firmware catalogue. The asset reader parses the update entries, and
 * FirmwareMapper turns them, with the context, into FirmwareUpdateInfo items.
 */
package firmware;

import android.content.Context;

import app.firmware.local.FirmwareInfoAssetReader;

import io.toio.android.update.domain.model.FirmwareUpdateInfo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * The shipped firmware catalogue as the list shows it, in file order.
 */
public final class FirmwareRepository {
    private final Context context;

    public FirmwareRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final List<FirmwareUpdateInfo> getFirmwares() {
        // Nothing is cached: each call reads and maps the assets again.
        return FirmwareMapper.INSTANCE.toUpdateInfos(this.context, new FirmwareInfoAssetReader(this.context).loadUpdates());
    }
}
