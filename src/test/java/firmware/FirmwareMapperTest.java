/*
 * Checks how FirmwareMapper turns catalogue entries into FirmwareUpdateInfo records. The type
 * string picks the ToioType and the drawable. The name comes from a string resource per kind,
 * except for the console, whose name equals its product id hash. A cartridge with an unrecognised
 * hash gets the unknown-cartridge name, and an unknown type falls back to a cube with no image.
 */
package firmware;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import io.toio.android.update.R;
import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareInformationJson;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareVersionJson;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareMapperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal entry whose firmware file is named after its type, with version 2.4.0 and
     * no requirement.
     */
    private static FirmwareJson entry(String type, String productIdHash) {
        return new FirmwareJson(type, "2024/01/01", type + ".bin", new FirmwareInformationJson("ja", "en", "zh"),
                "third_party.txt", new FirmwareVersionJson(2, 4, 0), "hash", productIdHash, null);
    }

    @Test
    public void catalogueTypesMapToTheirKindImageAndName() {
        List<FirmwareUpdateInfo> infos = FirmwareMapper.INSTANCE.toUpdateInfos(context, Arrays.asList(
                entry("cube", "cube"), entry("console", "31b69d3c1a"), entry("cartridge", "0123456789"), entry("other", "cube")));

        assertEquals(ToioType.CORE_CUBE, infos.get(0).getType());
        assertEquals(R.drawable.ic_cube, infos.get(0).getResourceId());
        assertEquals(context.getString(R.string.product_cube), infos.get(0).getName());
        assertEquals(ToioType.CONSOLE, infos.get(1).getType());
        assertEquals(R.drawable.ic_console, infos.get(1).getResourceId());
        assertEquals("31b69d3c1a", infos.get(1).getName());
        assertEquals(ToioType.CARTRIDGE, infos.get(2).getType());
        assertEquals(R.drawable.ic_cartridge, infos.get(2).getResourceId());
        assertEquals(context.getString(R.string.product_unknown_cartridge), infos.get(2).getName());
        // an unknown type stays a cube entry with no image
        assertEquals(ToioType.CORE_CUBE, infos.get(3).getType());
        assertEquals(0, infos.get(3).getResourceId());
    }
}
