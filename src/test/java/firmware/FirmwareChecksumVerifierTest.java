/*
 * Checks FirmwareChecksumVerifier against the three firmware records that FirmwareRepository
 * returns. For each one, the hash computed from the named file must match the recorded hash, after
 * which isValid is true. isValid is false before any match call, and it stays false after a failed
 * match even when a later call matches.
 */
package firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.toio.android.update.domain.model.FirmwareUpdateInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareChecksumVerifierTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shippedSetPasses() {
        List<FirmwareUpdateInfo> firmwares = new FirmwareRepository(context).getFirmwares();

        assertEquals(3, firmwares.size());
        for (FirmwareUpdateInfo firmware : firmwares) {
            FirmwareChecksumVerifier verifier = new FirmwareChecksumVerifier(firmware, context);
            assertTrue(firmware.getFirmware(), verifier.matches(verifier.computeHash(firmware.getFirmware()), firmware.getHash()));
            assertTrue(firmware.getFirmware(), verifier.isValid());
        }
    }

    @Test
    public void differingOrMissingFileIsCaughtAndStaysRecorded() {
        FirmwareUpdateInfo cube = new FirmwareRepository(context).getFirmwares().get(0);
        FirmwareChecksumVerifier verifier = new FirmwareChecksumVerifier(cube, context);
        byte[] digest = verifier.computeHash(cube.getFirmware());

        // The digest is already computed, but with no match call made yet, the verifier is not
        // valid.
        assertFalse(verifier.isValid());
        // Every 'd' in the recorded hex is turned into 'e', which gives a hash the digest does not
        // match.
        assertFalse(verifier.matches(digest, cube.getHash().replace('d', 'e')));
        // The digest of a file that cannot be found does not match either.
        assertFalse(verifier.matches(verifier.computeHash("missing.zip"), cube.getHash()));
        // a later match does not clear a recorded failure
        assertTrue(verifier.matches(digest, cube.getHash()));
        assertFalse(verifier.isValid());
    }
}
