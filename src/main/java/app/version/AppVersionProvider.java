/*
 * Looks up the app's own version name from the package manager through a singleton. Any failure
 * inside the try, including the checked name-not-found exception and a null version name, is
 * rethrown unchanged by sneakyThrow.
 */
package app.version;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class AppVersionProvider {
    public static final AppVersionProvider Instance = new AppVersionProvider();

    private AppVersionProvider() { }

    public String getVersionName(Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            String versionName =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Intrinsics.checkNotNull(versionName);
            return versionName;
        } catch (Throwable thrown) {
            // rethrows the checked lookup failure without wrapping it
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
