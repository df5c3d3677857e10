/*
 * Decides a device's update state from its reported firmware version and a target firmware version
 * record, and decodes version numbers packed into bytes. Version strings pass validateVersion
 * before checkUpdate and formatVersion split them. Byte arrays become version objects through the
 * parse methods, which parseProductVersion chooses between, and checkCartridgeStatus and
 * needsRequiredUpdate compare such objects against version records. getFirmwareVersion and
 * needsRequiredUpdate read the firmware info held by the application repository.
 */
package update.check;

import io.toio.android.update.ToioApplication;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareVersionJson;
import io.toio.android.update.infra.repository.datasource.local.entity.RequirementJson;

import java.util.List;

import app.update.UpdateState;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import logging.Logger;

public final class FirmwareVersionChecker {

    /**
     * Checks run in a fixed order and the first match wins: bad text or battery -1 gives Error,
     * another major gives CanNotUpdate, a target minor not above the current one gives DoneUpdate,
     * battery under 50 gives LowBattery, else DoUpdate. Example: "2.5", target 2.7, battery 40
     * gives LowBattery.
     */
    public final UpdateState checkUpdate(String cubeVersion, FirmwareVersionJson newVersion, int battery) {
        if (UpdateState.Error == validateVersion(cubeVersion)) {
            return UpdateState.Error;
        }
        // Safe to index parts 0 and 1 here, since validation guaranteed at least two parts that
        // parse as ints.
        List versions = StringsKt.split(cubeVersion, new String[]{"."}, false, 0);

        if (battery == -1) {
            return UpdateState.Error;
        }

        int major = Integer.parseInt((String)versions.get(0));
        int minor = Integer.parseInt((String)versions.get(1));
        Logger.d("cube version " + major + "." + minor);

        // Reached for the text "-1.-1", which passes validation because parseInt accepts a sign.
        if (major == -1 && minor == -1) {
            return UpdateState.MobileError;
        }

        int jsonMajor = newVersion.getMajor();
        if (jsonMajor != major) {
            return UpdateState.CanNotUpdate;
        }

        int jsonMinor = newVersion.getMinor();
        if (jsonMinor <= minor) {
            return UpdateState.DoneUpdate;
        }

        if (battery < 50) {
            return UpdateState.LowBattery;
        }

        return UpdateState.DoUpdate;
    }

    // major in the high nibble of byte 1, minor in its low nibble and byte 0
    public final ToioVersion parseLeadingVersion(byte[] leadingVersionData) {
        // Example: bytes {0x34, 0x12} give minor 0x234 = 564 and major 1; minor ranges 0 to 4095,
        // major 0 to 15, and the array needs at least two bytes.
        int minor = ((leadingVersionData[1] & 15) << 8) | (leadingVersionData[0] & 255);
        int major = (leadingVersionData[1] & 240) >> 4;
        return new ToioVersion(major, minor, 0);
    }

    // same layout as the leading version, read from bytes 2 and 3
    public final ToioVersion parseTrailingVersion(byte[] trailingVersionData) {
        // The array needs at least four bytes; bytes 0 and 1 are not read.
        int minor = ((trailingVersionData[3] & 15) << 8) | (trailingVersionData[2] & 255);
        int major = (trailingVersionData[3] & 240) >> 4;
        return new ToioVersion(major, minor, 0);
    }

    // bytes 2-3 hold major and minor, bytes 0-1 the patch
    public final ToioVersion parseFullVersion(byte[] versionData) {
        int major = (versionData[3] & 240) >> 4;
        int minor = ((versionData[3] & 15) << 8) + (versionData[2] & 255);
        // Patch is the little-endian 16-bit value of bytes 0 and 1, from 0 to 65535.
        int patch = ((versionData[1] & 255) << 8) + (versionData[0] & 255);
        Logger.d("version:" + major + "." + minor + "." + patch);
        return new ToioVersion(major, minor, patch);
    }

    /**
     * A non-target device gives DifferentCartridge when its type equals the cartridge type and
     * Error otherwise. For a target, version 0.0 is Error, an update version not newer gives
     * DoneUpdate, and a newer one gives RequireConsoleUpdate or DoUpdate. Example: version 3.2
     * against update 3.2 gives DoneUpdate.
     */
    public final UpdateState checkCartridgeStatus(ToioVersion version, FirmwareVersionJson updateVersion, String toioType, boolean isTarget, boolean requireConsoleUpdate) {
        Logger.d("CartridgeStatus version " + version.getMajor() + "." + version.getMinor());
        Logger.d("update version " + updateVersion.getMajor() + "." + updateVersion.getMinor());
        Logger.d("target is " + toioType + " " + isTarget);
        if (!isTarget) {
            if (Intrinsics.areEqual(toioType, ToioType.CARTRIDGE.getToioType())) {
                return UpdateState.DifferentCartridge;
            }

            return UpdateState.Error;
        }

        Logger.d("is target");

        if (version.getMajor() == 0 && version.getMinor() == 0) {
            return UpdateState.Error;
        }

        if (updateVersion.getMajor() < version.getMajor()) {
            return UpdateState.DoneUpdate;
        }

        if (updateVersion.getMajor() == version.getMajor() && updateVersion.getMinor() <= version.getMinor()) {
            return UpdateState.DoneUpdate;
        }

        if (requireConsoleUpdate) {
            return UpdateState.RequireConsoleUpdate;
        }
        return UpdateState.DoUpdate;
    }

    public final ToioVersion parseProductVersion(String toioType, byte[] data, int serviceDataLength) {
        // Only a cartridge reporting two bytes of service data uses the two-byte leading layout;
        // every other case reads four bytes with the full layout.
        ToioVersion version = Intrinsics.areEqual(toioType, ToioType.CARTRIDGE.getToioType()) && serviceDataLength == 2
                ? parseLeadingVersion(data) : parseFullVersion(data);

        Logger.d("product version " + version.getMajor() + ":" + version.getMinor() + ":" + version.getPatch());
        return version;
    }

    public final FirmwareVersionJson getFirmwareVersion() {
        return ToioApplication.Companion.getToioRepository().getFirmwareInfo().getVersion();
    }

    /**
     * Pads major to two digits and minor to four, so "1.23" becomes "v01.0023"; invalid text
     * yields the fixed "v00.0000".
     */
    public final String formatVersion(String version) {
        String format;
        if (UpdateState.Error == validateVersion(version)) {
            format = "v00.0000";
        } else {
            List parts = StringsKt.split(version, new String[]{"."}, false, 0);
            String majorText = String.format("%02d", Integer.parseInt((String)parts.get(0)));
            String minorText = String.format("%04d", Integer.parseInt((String)parts.get(1)));
            format = "v" + majorText + "." + minorText;
        }
        return format;
    }

    /**
     * True when requireConsoleUpdate is exactly 1, or when requireVersion is newer by major, or by
     * minor with equal majors; example: required 2.1 against console 2.0 gives true. A null
     * requirement makes checkNotNull throw, while a non-console type only logs a warning.
     */
    public final boolean needsRequiredUpdate(ToioVersion version, int requireConsoleUpdate, FirmwareVersionJson requireVersion) {
        RequirementJson requirement = ToioApplication.Companion.getToioRepository().getFirmwareInfo().getRequirement();
        Intrinsics.checkNotNull(requirement);
        if (!Intrinsics.areEqual(requirement.getType(), ToioType.CONSOLE.getToioType())) {
            Logger.w("requirement type is not Console!!");
        }

        if (requireConsoleUpdate == 1) {
            return true;
        }

        Logger.d("require json    version " + requireVersion.getMajor() + ":" + requireVersion.getMinor());
        Logger.d("        console version " + version.getMajor() + ":" + version.getMinor());
        if (requireVersion.getMajor() > version.getMajor()) {
            return true;
        }

        return requireVersion.getMajor() == version.getMajor() && requireVersion.getMinor() > version.getMinor();
    }

    public final boolean isSupportedType(int consoleDeviceType) {
        return consoleDeviceType == 1 || consoleDeviceType == 2;
    }

    public final boolean hasValidServiceData(byte[] serviceData) {
        return serviceData.length >= 46;
    }

    // a valid version has at least two numeric parts separated by dots
    public final UpdateState validateVersion(String version) {
        // Parts beyond the second are ignored, so "1.2.x" counts as valid; DoUpdate here only
        // signals valid text.
        List<String> parts = StringsKt.split(version, new String[]{"."}, false, 0);
        if (parts.size() < 2) {
            return UpdateState.Error;
        }

        try {
            Integer.parseInt(parts.get(0));
            Integer.parseInt(parts.get(1));
        } catch (NumberFormatException e) {
            return UpdateState.Error;
        }
        return UpdateState.DoUpdate;
    }
}
