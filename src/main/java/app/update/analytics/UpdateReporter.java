/*
 * Turns update events into DeveloperModeAdvertise records and saves each one through a
 * DeveloperPreferences instance built from the given Context. Every public method builds one
 * record and passes it to saveAdvertise, and the reporter keeps no other state.
 */
package app.update.analytics;

import android.content.Context;

import io.toio.android.update.domain.model.ToioVersion;

import app.developer.AdvertiseFormat;
import app.developer.DeveloperModeAdvertise;
import app.developer.DeveloperPreferences;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateReporter {
    private final DeveloperPreferences client;

    public UpdateReporter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.client = new DeveloperPreferences(context);
    }

    public final void reportUpdate(AdvertiseFormat format, String productId, ToioVersion version) {
        Intrinsics.checkNotNullParameter(format, "format");
        Intrinsics.checkNotNullParameter(productId, "productId");
        Intrinsics.checkNotNullParameter(version, "version");
        // The trailing null and 8 select the Kotlin default-argument constructor, where mask bit 8
        // marks the fourth argument (the cartridge slot) as defaulted.
        this.client.saveAdvertise(new DeveloperModeAdvertise(format, productId, version, null, 8, null));
    }

    public final void reportUpdateWithCartridge(AdvertiseFormat format, String productId, ToioVersion console, ToioVersion cartridge) {
        Intrinsics.checkNotNullParameter(format, "format");
        Intrinsics.checkNotNullParameter(productId, "productId");
        Intrinsics.checkNotNullParameter(console, "console");
        Intrinsics.checkNotNullParameter(cartridge, "cartridge");
        this.client.saveAdvertise(new DeveloperModeAdvertise(format, productId, console, cartridge));
    }

    public final void reportCube(String version) {
        Intrinsics.checkNotNullParameter(version, "version");
        // The split is on every dot with no limit, and only the first two parts are parsed.
        // "2.3.1" becomes ToioVersion(2, 3, 0), fewer than two parts throws
        // IndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        List parts = StringsKt.split(version, new String[]{"."}, false, 0);
        this.client.saveAdvertise(new DeveloperModeAdvertise(new AdvertiseFormat("-"), "Cube", new ToioVersion(Integer.parseInt((String) parts.get(0)), Integer.parseInt((String) parts.get(1)), 0), null, 8, null));
    }

    public final void reportDfu() {
        // Mask 12 sets bits 4 and 8, so both the version argument and the cartridge argument take
        // their defaults.
        this.client.saveAdvertise(new DeveloperModeAdvertise(new AdvertiseFormat("-"), "Dfu", null, null, 12, null));
    }
}
