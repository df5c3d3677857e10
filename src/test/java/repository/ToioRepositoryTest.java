/*
 * Checks two behaviours of ToioRepository: first-start availability that persists across
 * instances, and that choosing a firmware copies its packaged zip to a file used for DFU.
 */
package repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import kotlin.io.ByteStreamsKt;

import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToioRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void agreementOnFirstStartMakesTheAppAvailable() {
        ToioRepository repository = new ToioRepository(context);
        // A fresh application has no agreement stored, so the repository is not available.
        assertFalse(repository.isAvailable());

        repository.clear();

        // A new instance sees the change, so clear persisted it instead of changing only the first
        // object.
        assertTrue(new ToioRepository(context).isAvailable());
    }

    @Test
    public void chosenCubePackageIsCopiedForDfu() throws Exception {
        ToioRepository repository = new ToioRepository(context);
        // Entry 0 is the cube firmware; choosing it writes its package to the file getFirmwareZip
        // returns.
        repository.setFirmwareInfo(repository.getFirmwares().get(0));

        try (InputStream zip = new FileInputStream(repository.getFirmwareZip());
             InputStream asset = context.getAssets().open("firmware/cube.zip")) {
            // The copied file must match the asset "firmware/cube.zip" byte for byte.
            assertArrayEquals(ByteStreamsKt.readBytes(asset), ByteStreamsKt.readBytes(zip));
        }
    }
}
