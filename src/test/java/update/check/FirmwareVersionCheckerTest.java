/*
 * Checks FirmwareVersionChecker against fixed inputs: the cube's version string and battery level,
 * cartridge and console versions against the bundled firmware list, advert bytes, and version
 * formatting. The cartridge test installs a Robolectric-backed ToioRepository in ToioApplication
 * and selects a firmware entry before any check runs.
 */
package update.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.update.UpdateState;

import io.toio.android.update.ToioApplication;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareVersionJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import repository.ToioRepository;

@RunWith(RobolectricTestRunner.class)
public class FirmwareVersionCheckerTest {
    private final FirmwareVersionChecker checker = new FirmwareVersionChecker();

    @Test
    public void cubeVersionRulesGiveTheirState() {
        // The cube firmware on hand is 2.4.0. Each case varies one input from a plain older cube
        // at battery 80.
        FirmwareVersionJson shipped = new FirmwareVersionJson(2, 4, 0);

        assertEquals(UpdateState.DoUpdate, checker.checkUpdate("2.3.1", shipped, 80));
        assertEquals(UpdateState.DoneUpdate, checker.checkUpdate("2.4", shipped, 80));
        // An older version at battery 49 gives LowBattery rather than DoUpdate.
        assertEquals(UpdateState.LowBattery, checker.checkUpdate("2.3", shipped, 49));
        assertEquals(UpdateState.CanNotUpdate, checker.checkUpdate("3.0", shipped, 80));
        // Both parts negative ("-1.-1") gives MobileError, while a string with no dot ("2") gives
        // Error.
        assertEquals(UpdateState.MobileError, checker.checkUpdate("-1.-1", shipped, 80));
        assertEquals(UpdateState.Error, checker.checkUpdate("2", shipped, 80));
        // A battery that BatteryParser cannot read ("?") gives Error, even at the current version.
        assertEquals(UpdateState.Error, checker.checkUpdate("2.4", shipped, BatteryParser.parseBattery("?")));
    }

    @Test
    public void cartridgeRulesGiveTheirState() {
        ToioRepository repository = new ToioRepository(RuntimeEnvironment.getApplication());
        ToioApplication.Companion.setToioRepository(repository);
        // Entry 2 of the bundled firmware list is the cartridge; it is set as the firmware info
        // before its requirement is read.
        FirmwareJson cartridge = repository.getFirmwares().get(2);
        repository.setFirmwareInfo(cartridge);
        FirmwareVersionJson required = cartridge.getRequirement().getVersion();
        ToioVersion older = new ToioVersion(1, 1, 0);

        assertTrue(checker.needsRequiredUpdate(new ToioVersion(1, 2, 0), 0, required));
        assertFalse(checker.needsRequiredUpdate(new ToioVersion(1, 3, 0), 0, required));
        // The same version 1.3.0 flips from false to true when the second argument is 1 instead of
        // 0.
        assertTrue(checker.needsRequiredUpdate(new ToioVersion(1, 3, 0), 1, required));
        assertFalse(checker.needsRequiredUpdate(new ToioVersion(2, 0, 0), 0, required));
        // With the last flag true, the result is RequireConsoleUpdate even though the cube is
        // older than the firmware.
        assertEquals(UpdateState.RequireConsoleUpdate, checker.checkCartridgeStatus(older, checker.getFirmwareVersion(), "cartridge", true, true));
        assertEquals(UpdateState.DoUpdate, checker.checkCartridgeStatus(older, cartridge.getVersion(), "cartridge", true, false));
        assertEquals(UpdateState.DoneUpdate, checker.checkCartridgeStatus(new ToioVersion(1, 2, 0), cartridge.getVersion(), "cartridge", true, false));
        assertEquals(UpdateState.DoUpdate, checker.checkCartridgeStatus(new ToioVersion(0, 5, 0), cartridge.getVersion(), "cartridge", true, false));
        // Version 0.0.0 gives Error, while 0.5.0 still gives DoUpdate.
        assertEquals(UpdateState.Error, checker.checkCartridgeStatus(new ToioVersion(0, 0, 0), cartridge.getVersion(), "cartridge", true, false));
    }

    @Test
    public void unknownAdvertIsRefused() {
        FirmwareVersionJson update = new FirmwareVersionJson(1, 2, 0);

        assertFalse(checker.hasValidServiceData(new byte[45]));
        assertFalse(checker.isSupportedType(3));
        // With the fourth argument false, product "cartridge" gives DifferentCartridge but
        // "console" gives Error.
        assertEquals(UpdateState.DifferentCartridge, checker.checkCartridgeStatus(new ToioVersion(1, 1, 0), update, "cartridge", false, false));
        assertEquals(UpdateState.Error, checker.checkCartridgeStatus(new ToioVersion(1, 1, 0), update, "console", false, false));
    }

    @Test
    public void advertVersionBytesParse() {
        // Bytes 2-3 read little-endian as 0x2005 are major << 12 | minor, so 2.5; byte 0 is the
        // patch, 1.
        assertEquals(new ToioVersion(2, 5, 1), checker.parseFullVersion(new byte[]{0x01, 0x00, 0x05, 0x20}));
        assertEquals(new ToioVersion(1, 0x234, 0), checker.parseLeadingVersion(new byte[]{0x34, 0x12}));
        // The same pair is read at bytes 2-3 here, where the leading parse above reads it at 0-1.
        assertEquals(new ToioVersion(1, 0x234, 0), checker.parseTrailingVersion(new byte[]{0, 0, 0x34, 0x12}));
        assertEquals(new ToioVersion(1, 0x234, 0), checker.parseProductVersion("cartridge", new byte[]{0x34, 0x12}, 2));
        // The major is padded to two digits and the minor to four.
        assertEquals("v02.0005", checker.formatVersion("2.5"));
    }
}
