package app.core;

import android.app.Application;

import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class AppInitializer {
    public static final AppInitializer INSTANCE = new AppInitializer();

    private AppInitializer() {
    }

    /**
     * Picks logging and RxBleClient log setup by comparing fixed strings with BuildFlavor values. At most
     * one branch runs.
     */
    public final void initialize(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        // Both configured branches log full MAC addresses and UUIDs at the DEBUG level.
        if (Intrinsics.areEqual("production", BuildFlavor.DEVELOP.getValue())) {
            Timber.plant(new Timber.DebugTree());
            RxBleClient.updateLogOptions(new LogOptions.Builder()
                    .setMacAddressLogSetting(LogConstants.MAC_ADDRESS_FULL)
                    .setShouldLogAttributeValues(true)
                    .setUuidsLogSetting(LogConstants.UUIDS_FULL)
                    .setLogLevel(LogConstants.DEBUG)
                    .build());
        } else if (Intrinsics.areEqual("production", BuildFlavor.MOCK.getValue())) {
            Timber.plant(new Timber.DebugTree());
        } else if (Intrinsics.areEqual("release", BuildFlavor.DEBUG.getValue())) {
            Timber.plant(new Timber.DebugTree());
            RxBleClient.updateLogOptions(new LogOptions.Builder()
                    .setMacAddressLogSetting(LogConstants.MAC_ADDRESS_FULL)
                    .setShouldLogAttributeValues(true)
                    .setUuidsLogSetting(LogConstants.UUIDS_FULL)
                    .setLogLevel(LogConstants.DEBUG)
                    .build());
        } else if (Intrinsics.areEqual("release", BuildFlavor.RELEASE.getValue())) {
            // Sets only the log level, to NONE. The other settings are not called here.
            RxBleClient.updateLogOptions(new LogOptions.Builder()
                    .setLogLevel(LogConstants.NONE)
                    .build());
        }
    }
}
