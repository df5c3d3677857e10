/*
 * Robolectric tests of DeveloperPreferences. One checks the stored advertise record as
 * UpdateReporter rewrites it. The other plants history JSON in the default shared preferences and
 * checks that it reads back unchanged after the timer and the result reporter have run.
 */
package app.developer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.json.MoshiHolder;
import app.update.analytics.UpdateReporter;
import app.update.analytics.UpdateTimer;

import dfu.DfuErrorType;

import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.domain.model.analytics.CubeFailure;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeveloperPreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both tests use this instance over the Robolectric application, and the first assertion
     * expects nothing to have been saved yet.
     */
    private final DeveloperPreferences preferences = new DeveloperPreferences(context);

    @Test
    public void advertRecordSurvivesSaveAndLoad() {
        // With nothing saved, the format and the name read as dashes and both versions read as
        // 0.0.0.
        assertEquals(new DeveloperModeAdvertise(new AdvertiseFormat("-"), "-", new ToioVersion(0, 0, 0), new ToioVersion(0, 0, 0)),
                preferences.getDevAdvertise());

        // Reporting cube version 2.3.1 stores the name Cube and version 2.3.0, so the patch number
        // is not kept.
        new UpdateReporter(context).reportCube("2.3.1");
        assertEquals(new DeveloperModeAdvertise(new AdvertiseFormat("-"), "Cube", new ToioVersion(2, 3, 0), new ToioVersion(0, 0, 0)),
                preferences.getDevAdvertise());

        DeveloperModeAdvertise cartridge = new DeveloperModeAdvertise(new AdvertiseFormat("2"), "268d265cde", new ToioVersion(1, 3, 0), new ToioVersion(1, 2, 0));
        // A cartridge report overwrites the whole record, including the cube entry saved above.
        new UpdateReporter(context).reportUpdateWithCartridge(cartridge.getAdvertiseFormat(), "268d265cde", cartridge.getToioVersion(), cartridge.getCartridgeVersion());
        assertEquals(cartridge, preferences.getDevAdvertise());
    }

    @Test
    public void storedHistoryLoadsBackAndThisFlavorAddsNone() throws Exception {
        List<DeveloperUpdateInfo> infos = Arrays.asList(new DeveloperUpdateInfo("01/01 10:00:00", "cube", "01:05", true),
                new DeveloperUpdateInfo("01/01 10:05:00", "console", "02:10", false));
        DeveloperUpdateResult result = new DeveloperUpdateResult(ToioType.CORE_CUBE, null, null, null,
                new CubeFailure("2.3.1", DfuErrorType.DFU_LIBRARY_ERROR, "4107", "GATT ERROR", ""));
        // Each entry is stored as a Moshi JSON string inside a JSON array, which is the form the
        // two keys below hold.
        JSONArray infoArray = new JSONArray();
        for (DeveloperUpdateInfo info : infos) {
            infoArray.put(MoshiHolder.INSTANCE.getMoshi().adapter(DeveloperUpdateInfo.class).toJson(info));
        }
        JSONArray resultArray = new JSONArray().put(MoshiHolder.INSTANCE.getMoshi().adapter(DeveloperUpdateResult.class).toJson(result));
        // commit writes synchronously, so the values are in place before anything reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("dev_update_time_list", infoArray.toString())
                .putString("dev_update_result_list", resultArray.toString()).commit();

        // the timer and result reporter write only in the dev flavor, which this build's literal never names
        UpdateTimer timer = new UpdateTimer("cube");
        timer.setPreference(preferences);
        timer.complete();
        preferences.saveUpdateResult(result);

        // Equality holds only if the loaded lists have the same items in the same order as stored,
        // so complete and saveUpdateResult added nothing.
        assertEquals(infos, preferences.getUpdateInfos());
        assertEquals(Arrays.asList(result), preferences.getUpdateResults());
    }
}
