/*
 * Records firmware update outcomes by wrapping each one in a DeveloperUpdateResult and saving it
 * through a DeveloperPreferences instance built from the Context. The result's five arguments are
 * the toio type, then slots for cartridge success, cartridge failure, cube success and cube
 * failure. Each method fills exactly one slot and passes null for the rest.
 */
package app.update.analytics;

import android.content.Context;

import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.analytics.CartridgeFailure;
import io.toio.android.update.domain.model.analytics.CartridgeSuccess;
import io.toio.android.update.domain.model.analytics.CubeFailure;
import io.toio.android.update.domain.model.analytics.CubeSuccess;

import app.developer.DeveloperPreferences;
import app.developer.DeveloperUpdateResult;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateResultReporter {
    private final DeveloperPreferences tracker;

    public UpdateResultReporter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.tracker = new DeveloperPreferences(context);
    }

    public final void reportCubeSuccess(CubeSuccess cube) {
        Intrinsics.checkNotNullParameter(cube, "cube");
        // Cube results always carry ToioType.CORE_CUBE, while the cartridge methods below take the
        // type from the caller.
        this.tracker.saveUpdateResult(new DeveloperUpdateResult(ToioType.CORE_CUBE, null, null, cube, null));
    }

    public final void reportCubeFailure(CubeFailure cube) {
        Intrinsics.checkNotNullParameter(cube, "cube");
        this.tracker.saveUpdateResult(new DeveloperUpdateResult(ToioType.CORE_CUBE, null, null, null, cube));
    }

    public final void reportCartridgeSuccess(ToioType toioType, CartridgeSuccess cartridge) {
        Intrinsics.checkNotNullParameter(toioType, "toioType");
        Intrinsics.checkNotNullParameter(cartridge, "cartridge");
        // Slot position is the only thing that separates success from failure, so moving the
        // argument into another slot would file the outcome under the wrong kind.
        this.tracker.saveUpdateResult(new DeveloperUpdateResult(toioType, cartridge, null, null, null));
    }

    public final void reportCartridgeFailure(ToioType toioType, CartridgeFailure cartridge) {
        Intrinsics.checkNotNullParameter(toioType, "toioType");
        Intrinsics.checkNotNullParameter(cartridge, "cartridge");
        this.tracker.saveUpdateResult(new DeveloperUpdateResult(toioType, null, cartridge, null, null));
    }
}
