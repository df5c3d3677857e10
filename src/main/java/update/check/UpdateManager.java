package update.check;

import android.content.Context;

/**
 * init receives an application Context. The remaining methods take no arguments.
 */
public interface UpdateManager {
    void init(Context appContext);
    String getLatestVersion();
    boolean isConnected();
    boolean isUpdateNeeded();
    boolean isUpdateAvailable();
    boolean isBusy();
    boolean isReady();
    UpdateResult getUpdateResult();
    String getDeviceName();
    String getDeviceId();
}
