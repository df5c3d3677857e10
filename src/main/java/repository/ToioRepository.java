package repository;

import android.content.Context;

import app.firmware.local.FirmwareInfoAssetReader;
import app.firmware.local.FirmwarePreferences;
import kotlin.io.ByteStreamsKt;

import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import update.check.UpdateResult;

/**
 * The app's state, held by ToioApplication: the shipped firmware list, the firmware the user chose,
 * the result of the last update and whether the user has agreed on first start.
 */
public final class ToioRepository {
    private final Context context;
    private final FirmwarePreferences preferences;
    private final List<FirmwareJson> firmwares;
    private UpdateResult updateResult = UpdateResult.NotUpdate;

    public ToioRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.preferences = new FirmwarePreferences(context);
        this.firmwares = new ArrayList<FirmwareJson>(new FirmwareInfoAssetReader(context).loadUpdates());
    }

    /**
     * The shipped catalogue, read once. remove takes an entry out for the rest of the run.
     */
    public final List<FirmwareJson> getFirmwares() {
        return this.firmwares;
    }

    public final void remove(FirmwareJson firmware) {
        Intrinsics.checkNotNullParameter(firmware, "firmware");
        this.firmwares.remove(firmware);
    }

    /**
     * The firmware the user chose in the list. Reading it before one was chosen throws.
     */
    public final FirmwareJson getFirmwareInfo() {
        return this.preferences.getFirmwareInfo();
    }

    public final void setFirmwareInfo(FirmwareJson firmwareInfo) {
        Intrinsics.checkNotNullParameter(firmwareInfo, "firmwareInfo");
        this.preferences.saveFirmwareInfo(firmwareInfo);
    }

    /**
     * The same choice as the list shows it (DeviceTypeProvider).
     */
    public final FirmwareUpdateInfo getUpdateInfo() {
        return this.preferences.getUpdateInfo();
    }

    public final void setUpdateInfo(FirmwareUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        this.preferences.saveUpdateInfo(updateInfo);
    }

    /**
     * Copies the chosen firmware package from assets/firmware/ to the cache and returns the copy's
     * path, which DfuServiceInitiator.setZip reads.
     */
    public final String getFirmwareZip() {
        String firmware = getFirmwareInfo().getFirmware();
        File zip = new File(this.context.getCacheDir(), firmware);
        try (InputStream input = this.context.getAssets().open("firmware/" + firmware);
             OutputStream output = new FileOutputStream(zip)) {
            ByteStreamsKt.copyTo(input, output, 8 * 1024);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return zip.getAbsolutePath();
    }

    public final UpdateResult getUpdateResult() {
        return this.updateResult;
    }

    public final void setUpdateResult(UpdateResult updateResult) {
        Intrinsics.checkNotNullParameter(updateResult, "updateResult");
        this.updateResult = updateResult;
    }

    public final void resetResult() {
        this.updateResult = UpdateResult.NotUpdate;
    }

    /**
     * False until the user agrees on first start; clear records the agreement.
     */
    public final boolean isAvailable() {
        return this.preferences.isInitialActivation();
    }

    public final void clear() {
        this.preferences.setInitialActivation();
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
