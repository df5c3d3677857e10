package app.mockupdate;

import android.content.Context;

import firmware.FirmwareMapper;
import io.toio.android.update.ToioApplication;
import update.check.UpdateManager;
import update.check.UpdateResult;

/**
 * Reports a manager that is always connected but never ready, busy or needing an update.
 */
public final class MockUpdateConfig implements UpdateManager {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public UpdateResult getUpdateResult() {
        return ToioApplication.Companion.getToioRepository().getUpdateResult();
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isUpdateNeeded() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isUpdateAvailable() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public String getLatestVersion() {
        // Needs init first and cube info already held by ToioApplication. The product id hash is
        // mapped through FirmwareMapper to a product name.
        return FirmwareMapper.INSTANCE.getProductName(mContext, ToioApplication.Companion.getToioRepository().getFirmwareInfo().getProduct_id_hash());
    }

    @Override
    public String getDeviceName() {
        return FirmwareMapper.INSTANCE.getDisplayName(mContext, ToioApplication.Companion.getToioRepository().getFirmwareInfo().getProduct_id_hash());
    }

    @Override
    public String getDeviceId() {
        return "mock caution target";
    }
}
