/*
 * Exercises the firmware catalogue along three paths. FirmwareInfoAssetReader parses the catalogue
 * the app ships. A Moshi built with SafeJsonAdapterFactory refuses entries that lack required
 * fields. FirmwarePreferences stores a catalogue entry and an update record and hands back equal
 * objects. Robolectric supplies the application Context that the reader and the preferences need.
 */
package app.firmware.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareCatalogueTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shippedCatalogueParsesIntoOneCubeConsoleAndCartridge() {
        List<FirmwareJson> updates = new FirmwareInfoAssetReader(context).loadUpdates();

        // The entries keep catalogue order: index 0 is the cube, index 1 carries the console's
        // product id hash, and index 2 is the cartridge.
        assertEquals(3, updates.size());
        FirmwareJson cube = updates.get(0);
        assertEquals("cube", cube.getType());
        assertEquals("cube.zip", cube.getFirmware());
        assertEquals(4, cube.getVersion().getMinor());
        assertEquals("cube_information.txt", cube.getInformation().getZh_CN());
        // The cube needs nothing installed first, while the cartridge below requires a console at
        // minor version 3.
        assertNull(cube.getRequirement());
        assertEquals("31b69d3c1a", updates.get(1).getProduct_id_hash());
        FirmwareJson cartridge = updates.get(2);
        assertEquals("cartridge", cartridge.getType());
        assertEquals("console", cartridge.getRequirement().getType());
        assertEquals(3, cartridge.getRequirement().getVersion().getMinor());
    }

    @Test
    public void entryWithoutRequiredFieldsIsRefusedNamingEach() throws Exception {
        // The FirmwareJson adapter is obtained through a Moshi that knows SafeJsonAdapterFactory,
        // so both parses below go through what that factory supplies.
        Moshi moshi = new Moshi.Builder().add(SafeJsonAdapterFactory.INSTANCE).build();
        try {
            // Only the nested information object is incomplete here, since its zh-CN key is
            // absent. The message names the field by both its property name and its JSON name.
            moshi.adapter(FirmwareJson.class).fromJson("{\"type\":\"cube\",\"date\":null,\"information\":{\"ja\":\"a\",\"en\":\"b\"}}");
            fail();
        } catch (JsonDataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("zh_CN (JSON name zh-CN)"));
        }
        try {
            // With date null and most keys absent, one exception lists every missing required
            // field in a single comma-separated run, instead of stopping at the first.
            moshi.adapter(FirmwareJson.class).fromJson("{\"type\":\"cube\",\"date\":null}");
            fail();
        } catch (JsonDataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("date, firmware, information, third_party_information, version, hash, product_id_hash"));
        }
    }

    @Test
    public void chosenFirmwareSurvivesSaveAndLoad() {
        FirmwarePreferences preferences = new FirmwarePreferences(context);
        // Index 2 of the loaded catalogue is the cartridge entry checked in the first test.
        FirmwareJson cartridge = (FirmwareJson) new FirmwareInfoAssetReader(context).loadUpdates().get(2);
        FirmwareUpdateInfo info = new FirmwareUpdateInfo(1, "name", "2024/01/01", new ToioVersion(1, 2, 0), "latest",
                ToioType.CARTRIDGE, "cartridge.pak", "info.txt", "third_party.txt", "hash", "268d265cde");

        preferences.saveFirmwareInfo(cartridge);
        preferences.saveUpdateInfo(info);

        // Equality rather than identity is asserted, so each object must come back from the
        // preferences with every field intact.
        assertEquals(cartridge, preferences.getFirmwareInfo());
        assertEquals(info, preferences.getUpdateInfo());
    }
}
