package update.check;

import android.content.Context;

import app.firmware.local.FirmwarePreferences;
import app.firmware.local.TextAssetReader;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reads, for the screen it is attached to, the firmware the user chose and the licence text.
 */
public final class SettingsStore {
    private Context context;

    public final void attach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * The product name of the chosen firmware.
     */
    public final String getProductName() {
        return new FirmwarePreferences(this.context).getUpdateInfo().getName();
    }

    /**
     * The product id hash of the chosen firmware.
     */
    public final String getDeviceId() {
        return new FirmwarePreferences(this.context).getUpdateInfo().getProductIdHash();
    }

    /**
     * The open-source licence notices shipped as assets/text/license.txt.
     */
    public final String getLicenseText() {
        return new TextAssetReader(this.context).readTextAsset("license.txt");
    }
}
