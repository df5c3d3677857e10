/*
 * Immutable value holding the advertise details kept for developer mode: a format, a product id
 * and two versions, one for the toio itself and one for the cartridge. DeveloperPreferences stores
 * it as Moshi JSON. When nothing is stored, it builds a placeholder through the default-arguments
 * constructor. equals, hashCode and toString cover all four fields.
 */
package app.developer;

import io.toio.android.update.domain.model.ToioVersion;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeveloperModeAdvertise {
    private final AdvertiseFormat advertiseFormat;
    private final String productId;
    private final ToioVersion toioVersion;
    private final ToioVersion cartridgeVersion;

    /**
     * Each argument is null-checked before any field is set, so every getter returns a non-null
     * value.
     */
    public DeveloperModeAdvertise(AdvertiseFormat advertiseFormat, String productId, ToioVersion toioVersion, ToioVersion cartridgeVersion) {
        Intrinsics.checkNotNullParameter(advertiseFormat, "advertiseFormat");
        Intrinsics.checkNotNullParameter(productId, "productId");
        Intrinsics.checkNotNullParameter(toioVersion, "toioVersion");
        Intrinsics.checkNotNullParameter(cartridgeVersion, "cartridgeVersion");
        this.advertiseFormat = advertiseFormat;
        this.productId = productId;
        this.toioVersion = toioVersion;
        this.cartridgeVersion = cartridgeVersion;
    }

    // Default-arguments constructor: mask bits 4 and 8 replace the versions with 0.0.0
    public DeveloperModeAdvertise(AdvertiseFormat advertiseFormat, String productId, ToioVersion toioVersion, ToioVersion cartridgeVersion, int mask, DefaultConstructorMarker marker) {
        // Only bits 4 and 8 are read, and other bits leave the passed values untouched, so
        // advertiseFormat and productId must still be non-null. Example: mask 8 with a null
        // cartridgeVersion yields ToioVersion(0, 0, 0), which then passes the null check in the
        // main constructor.
        this(advertiseFormat, productId, (mask & 4) != 0 ? new ToioVersion(0, 0, 0) : toioVersion, (mask & 8) != 0 ? new ToioVersion(0, 0, 0) : cartridgeVersion);
    }

    public final AdvertiseFormat getAdvertiseFormat() {
        return this.advertiseFormat;
    }

    public final ToioVersion getCartridgeVersion() {
        return this.cartridgeVersion;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final ToioVersion getToioVersion() {
        return this.toioVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeveloperModeAdvertise)) {
            return false;
        }
        DeveloperModeAdvertise developerModeAdvertise = (DeveloperModeAdvertise) obj;
        // Fields are compared in declaration order through Intrinsics.areEqual, which defers to
        // each field's own equals; the first mismatch returns false.
        if (!Intrinsics.areEqual(this.advertiseFormat, developerModeAdvertise.advertiseFormat)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.productId, developerModeAdvertise.productId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.toioVersion, developerModeAdvertise.toioVersion)) {
            return false;
        }
        return Intrinsics.areEqual(this.cartridgeVersion, developerModeAdvertise.cartridgeVersion);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, folded with multiplier 31, so equal objects hash
        // alike.
        return (((((this.advertiseFormat.hashCode() * 31) + this.productId.hashCode()) * 31) + this.toioVersion.hashCode()) * 31) + this.cartridgeVersion.hashCode();
    }

    @Override
    public String toString() {
        AdvertiseFormat advertiseFormat = this.advertiseFormat;
        String productId = this.productId;
        ToioVersion toioVersion = this.toioVersion;
        ToioVersion cartridgeVersion = this.cartridgeVersion;
        return "DeveloperModeAdvertise(advertiseFormat=" + advertiseFormat + ", productId=" + productId + ", toioVersion=" + toioVersion + ", cartridgeVersion=" + cartridgeVersion + ")";
    }
}
