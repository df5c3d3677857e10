/*
 * Immutable value describing one firmware update target: icons, name, version, toio type, device
 * address, update status and battery display. Equality, hashing and toString follow the Kotlin
 * data-class pattern over all eight fields, so two items built from the same values are
 * interchangeable as map keys or list entries.
 */
package app.update.target;

import io.toio.android.update.domain.model.ToioType;

import app.update.UpdateState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FirmwareTargetItem {
    private final int batteryIcon;
    private final String batteryValue;
    private final String bdAddress;
    private final int firmwareIcon;
    private final String name;
    private final UpdateState targetStatus;
    private final ToioType toioType;
    private final String version;

    /**
     * Every reference argument is checked for null up front, so the getters, equals and hashCode
     * never meet a null field. The address check reports the parameter as "bdadress".
     */
    public FirmwareTargetItem(int firmwareIcon, String name, String version, ToioType toioType, String bdAddress, UpdateState targetStatus, int batteryIcon, String batteryValue) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(toioType, "toioType");
        Intrinsics.checkNotNullParameter(bdAddress, "bdadress");
        Intrinsics.checkNotNullParameter(targetStatus, "targetStatus");
        Intrinsics.checkNotNullParameter(batteryValue, "batteryValue");
        this.firmwareIcon = firmwareIcon;
        this.name = name;
        this.version = version;
        this.toioType = toioType;
        this.bdAddress = bdAddress;
        this.targetStatus = targetStatus;
        this.batteryIcon = batteryIcon;
        this.batteryValue = batteryValue;
    }

    // Default-argument constructor: set bits in mask select the default for that parameter.
    public FirmwareTargetItem(int firmwareIcon, String name, String version, ToioType toioType, String bdAddress, UpdateState targetStatus, int batteryIcon, String batteryValue, int mask, DefaultConstructorMarker marker) {
        // Only the last three parameters have defaults: bit 32 gives targetStatus
        // UpdateState.DoUpdate, bit 64 gives batteryIcon 0 and bit 128 gives an empty
        // batteryValue, and lower bits are ignored. For example, mask 192 keeps the given status
        // but replaces both battery values.
        this(firmwareIcon, name, version, toioType, bdAddress, (mask & 32) != 0 ? UpdateState.DoUpdate : targetStatus, (mask & 64) != 0 ? 0 : batteryIcon, (mask & 128) != 0 ? "" : batteryValue);
    }

    public final int getBatteryIcon() {
        return this.batteryIcon;
    }

    public final String getBatteryValue() {
        return this.batteryValue;
    }

    public final String getBdAddress() {
        return this.bdAddress;
    }

    public final int getFirmwareIcon() {
        return this.firmwareIcon;
    }

    public final String getName() {
        return this.name;
    }

    public final UpdateState getTargetStatus() {
        return this.targetStatus;
    }

    public final ToioType getToioType() {
        return this.toioType;
    }

    public final String getVersion() {
        return this.version;
    }

    /**
     * Fields are compared in declaration order, and the first difference returns false. toioType
     * and targetStatus are compared by reference with !=, and the strings with
     * Intrinsics.areEqual.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FirmwareTargetItem)) {
            return false;
        }
        FirmwareTargetItem otherTarget = (FirmwareTargetItem) other;
        if (this.firmwareIcon != otherTarget.firmwareIcon) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, otherTarget.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.version, otherTarget.version)) {
            return false;
        }
        if (this.toioType != otherTarget.toioType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bdAddress, otherTarget.bdAddress)) {
            return false;
        }
        if (this.targetStatus != otherTarget.targetStatus) {
            return false;
        }
        if (this.batteryIcon != otherTarget.batteryIcon) {
            return false;
        }
        if (!Intrinsics.areEqual(this.batteryValue, otherTarget.batteryValue)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The 31-multiplier hash covers the same eight fields in the same order as equals, so
        // equal items hash equally. The constructor's null checks let it call hashCode on each
        // field directly.
        return (((((((((((((Integer.hashCode(this.firmwareIcon) * 31) + this.name.hashCode()) * 31) + this.version.hashCode()) * 31) + this.toioType.hashCode()) * 31) + this.bdAddress.hashCode()) * 31) + this.targetStatus.hashCode()) * 31) + Integer.hashCode(this.batteryIcon)) * 31) + this.batteryValue.hashCode();
    }

    @Override
    public String toString() {
        // The text starts with FirmwareUpdateTargetListItem and labels the address bdadress rather
        // than using the class and field names.
        return "FirmwareUpdateTargetListItem(firmwareIcon=" + this.firmwareIcon + ", name=" + this.name + ", version=" + this.version + ", toioType=" + this.toioType + ", bdadress=" + this.bdAddress + ", targetStatus=" + this.targetStatus + ", batteryIcon=" + this.batteryIcon + ", batteryValue=" + this.batteryValue + ")";
    }
}
