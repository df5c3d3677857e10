/*
 * Immutable, Serializable record of one update outcome: a required toioType and four optional
 * details, success and failure for the cartridge and for the cube. DeveloperPreferences appends
 * these to a stored list as Moshi JSON and reads them back. equals, hashCode and toString treat
 * null details as ordinary values.
 */
package app.developer;

import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.analytics.CartridgeFailure;
import io.toio.android.update.domain.model.analytics.CartridgeSuccess;
import io.toio.android.update.domain.model.analytics.CubeFailure;
import io.toio.android.update.domain.model.analytics.CubeSuccess;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class DeveloperUpdateResult implements Serializable {
    private final CartridgeFailure cartridgeFailure;
    private final CartridgeSuccess cartridgeSuccess;
    private final CubeFailure cubeFailure;
    private final CubeSuccess cubeSuccess;
    private final ToioType toioType;

    /**
     * Only toioType is null-checked; any of the four detail arguments may be null, and the
     * constructor does not require any particular one of them to be set.
     */
    public DeveloperUpdateResult(ToioType toioType, CartridgeSuccess cartridgeSuccess, CartridgeFailure cartridgeFailure, CubeSuccess cubeSuccess, CubeFailure cubeFailure) {
        Intrinsics.checkNotNullParameter(toioType, "toioType");
        this.toioType = toioType;
        this.cartridgeSuccess = cartridgeSuccess;
        this.cartridgeFailure = cartridgeFailure;
        this.cubeSuccess = cubeSuccess;
        this.cubeFailure = cubeFailure;
    }

    public final CartridgeFailure getCartridgeFailure() {
        return this.cartridgeFailure;
    }

    public final CartridgeSuccess getCartridgeSuccess() {
        return this.cartridgeSuccess;
    }

    public final CubeFailure getCubeFailure() {
        return this.cubeFailure;
    }

    public final CubeSuccess getCubeSuccess() {
        return this.cubeSuccess;
    }

    public final ToioType getToioType() {
        return this.toioType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeveloperUpdateResult)) {
            return false;
        }
        DeveloperUpdateResult developerUpdateResult = (DeveloperUpdateResult) obj;
        // toioType is compared by reference with !=, while the nullable details go through
        // Intrinsics.areEqual, which treats two nulls as equal.
        if (this.toioType != developerUpdateResult.toioType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cartridgeSuccess, developerUpdateResult.cartridgeSuccess)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cartridgeFailure, developerUpdateResult.cartridgeFailure)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cubeSuccess, developerUpdateResult.cubeSuccess)) {
            return false;
        }
        return Intrinsics.areEqual(this.cubeFailure, developerUpdateResult.cubeFailure);
    }

    @Override
    public int hashCode() {
        // Each null detail contributes 0. Example: with all four details null the result is
        // toioType.hashCode() multiplied by 31 four times, that is toioType.hashCode() * 923521.
        int hashCode = this.toioType.hashCode() * 31;
        CartridgeSuccess cartridgeSuccess = this.cartridgeSuccess;
        // Starts at 0 so a null cubeFailure adds nothing to the final sum.
        int cubeFailureHash = 0;
        int hashCode2 = (hashCode + (cartridgeSuccess == null ? 0 : cartridgeSuccess.hashCode())) * 31;
        CartridgeFailure cartridgeFailure = this.cartridgeFailure;
        int hashCode3 = (hashCode2 + (cartridgeFailure == null ? 0 : cartridgeFailure.hashCode())) * 31;
        CubeSuccess cubeSuccess = this.cubeSuccess;
        int hashCode4 = (hashCode3 + (cubeSuccess == null ? 0 : cubeSuccess.hashCode())) * 31;
        CubeFailure cubeFailure = this.cubeFailure;
        if (cubeFailure != null) {
            cubeFailureHash = cubeFailure.hashCode();
        }
        return hashCode4 + cubeFailureHash;
    }

    @Override
    public String toString() {
        ToioType toioType = this.toioType;
        CartridgeSuccess cartridgeSuccess = this.cartridgeSuccess;
        CartridgeFailure cartridgeFailure = this.cartridgeFailure;
        CubeSuccess cubeSuccess = this.cubeSuccess;
        CubeFailure cubeFailure = this.cubeFailure;
        // Absent details print as null, so the text shows which of the four were set.
        return "DeveloperUpdateResult(toioType=" + toioType + ", cartridgeSuccess=" + cartridgeSuccess + ", cartridgeFailure=" + cartridgeFailure + ", cubeSuccess=" + cubeSuccess + ", cubeFailure=" + cubeFailure + ")";
    }
}
