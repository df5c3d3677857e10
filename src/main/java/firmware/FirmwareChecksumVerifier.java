package firmware;

import android.content.Context;

import app.firmware.local.FirmwarePreferences;
import kotlin.io.ByteStreamsKt;
import app.version.AppVersionProvider;

import io.toio.android.update.domain.model.FirmwareUpdateInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

/**
 * Checks a shipped firmware file against the SHA-256 its catalogue entry gives. Each result is
 * recorded per firmware version and app version, where isValid reads it back.
 */
public final class FirmwareChecksumVerifier {
    private final FirmwareUpdateInfo firmware;
    private final Context context;

    public FirmwareChecksumVerifier(FirmwareUpdateInfo firmware, Context context) {
        Intrinsics.checkNotNullParameter(firmware, "firmware");
        Intrinsics.checkNotNullParameter(context, "context");
        this.firmware = firmware;
        this.context = context;
    }

    /**
     * SHA-256 of assets/firmware/ + name. A file that cannot be read gives an empty digest, which
     * matches no hash.
     */
    public final byte[] computeHash(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        try (InputStream input = this.context.getAssets().open("firmware/" + name)) {
            return MessageDigest.getInstance("SHA-256").digest(ByteStreamsKt.readBytes(input));
        } catch (IOException e) {
            Logger.error(e.toString());
            return new byte[0];
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the digest, in hex, equals hash (any case).
     */
    public final boolean matches(byte[] digest, String hash) {
        Intrinsics.checkNotNullParameter(digest, "digest");
        Intrinsics.checkNotNullParameter(hash, "hash");
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        boolean result = hex.toString().equalsIgnoreCase(hash);
        new FirmwarePreferences(this.context).setChecksumResult(this.firmware.getProductIdHash(), this.firmware.getVersion(), AppVersionProvider.Instance.getVersionName(this.context), result);
        return result;
    }

    /**
     * The result recorded by matches for this firmware and app version; false if none was.
     */
    public final boolean isValid() {
        return new FirmwarePreferences(this.context).isChecksumValid(this.firmware.getProductIdHash(), this.firmware.getVersion(), AppVersionProvider.Instance.getVersionName(this.context));
    }
}
