/*
 * Reads the device's SDK extension level for AdServices: the public singleton delegates to a
 * private nested holder singleton, which calls SdkExtensions.getExtensionVersion again on every
 * request, so nothing is cached.
 */
package app.sdk;

import android.os.ext.SdkExtensions;

public final class SdkExtensionsVersion {
    public static final SdkExtensionsVersion Instance = new SdkExtensionsVersion();

    private SdkExtensionsVersion() { }

    public int getVersion() {
        return ExtensionVersionHolder.Instance.getVersion();
    }

    private static final class ExtensionVersionHolder {
        public static final ExtensionVersionHolder Instance = new ExtensionVersionHolder();

        public int getVersion() {
            return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        }
    }
}
