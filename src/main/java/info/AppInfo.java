package info;

import kotlin.jvm.internal.Intrinsics;

/**
 * The firmware version of the device being updated, as found by the scan and sent with the update
 * reports.
 */
public final class AppInfo {
    public static final AppInfo INSTANCE = new AppInfo();

    private String version = "";

    private AppInfo() {
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(String version) {
        Intrinsics.checkNotNullParameter(version, "version");
        this.version = version;
    }
}
