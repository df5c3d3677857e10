/*
 * Checks the developer-mode screens against the stores they read. The settings screen sets flags
 * that DeveloperPreferences reads and opens the history screen. The history screen lists records
 * read from two JSON lists in default shared preferences and opens a detail screen per row. The
 * advertise screen shows what UpdateReporter recorded, and the information screen shows the
 * shipped firmware JSON.
 */
package io.toio.android.update.presentation.presenter.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.developer.AdvertiseFormat;
import app.developer.DeveloperPreferences;
import app.developer.DeveloperUpdateInfo;
import app.developer.DeveloperUpdateResult;
import app.json.MoshiHolder;
import app.update.analytics.UpdateReporter;

import io.toio.android.update.R;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.domain.model.ToioVersion;
import io.toio.android.update.domain.model.analytics.CartridgeSuccess;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevelopModeScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsScreenSetsTheFlagsDeveloperPreferencesReadsAndOpensTheOtherScreens() {
        DevelopModeSettingActivity activity = Robolectric.setupActivity(DevelopModeSettingActivity.class);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        // Created before the click and read after it, so DeveloperPreferences reads storage on
        // each call instead of caching the flag.
        DeveloperPreferences preferences = new DeveloperPreferences(activity);

        assertFalse(preferences.isMockModeFailed());
        // Clicking the preference stores the flag, which then reads true.
        settings.findPreference("mock_mode_failed").performClick();
        assertTrue(preferences.isMockModeFailed());

        settings.findPreference("dev_history").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevelopModeHistoryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void historyListsTheSavedUpdatesAndARowOpensItsDetail() {
        DeveloperUpdateInfo info = new DeveloperUpdateInfo("01/01 10:05:00", "console", "02:10", true);
        CartridgeSuccess success = new CartridgeSuccess("31b69d3c1a", "v1.3");
        DeveloperUpdateResult result = new DeveloperUpdateResult(ToioType.CONSOLE, success, null, null, null);
        // Each key holds a JSON array whose elements are the Moshi JSON text of one record, stored
        // as a string; one element in each array makes one history row. commit writes
        // synchronously, so the activity built next sees both lists.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("dev_update_time_list", new JSONArray().put(MoshiHolder.INSTANCE.getMoshi().adapter(DeveloperUpdateInfo.class).toJson(info)).toString())
                .putString("dev_update_result_list", new JSONArray().put(MoshiHolder.INSTANCE.getMoshi().adapter(DeveloperUpdateResult.class).toJson(result)).toString())
                .commit();

        DevelopModeHistoryActivity history = Robolectric.setupActivity(DevelopModeHistoryActivity.class);
        ListView list = history.findViewById(R.id.show_dev_history_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        // The detail screen is built from the intent the row click started.
        DevelopModeHistoryDetailActivity detail = Robolectric.buildActivity(DevelopModeHistoryDetailActivity.class, detailIntent).setup().get();
        assertEquals("console", ((TextView) detail.findViewById(R.id.dev_history_detail_target)).getText().toString());
        // The target comes from the saved info record and the status reads "success" for this
        // record.
        assertEquals("success", ((TextView) detail.findViewById(R.id.dev_history_detail_status)).getText().toString());
        // The analytics text is the success record's own toTextString output.
        assertEquals(success.toTextString(), ((TextView) detail.findViewById(R.id.dev_atalytics_detail)).getText().toString());
    }

    @Test
    public void advertAndJsonScreensShowTheSavedAndShippedData() {
        // Records an update with format "2", product id "268d265cde", and versions 1.3.0 and
        // 1.2.0.
        new UpdateReporter(context).reportUpdateWithCartridge(new AdvertiseFormat("2"), "268d265cde", new ToioVersion(1, 3, 0), new ToioVersion(1, 2, 0));
        DevelopModeAdvertiseDataActivity advert = Robolectric.setupActivity(DevelopModeAdvertiseDataActivity.class);
        assertEquals("268d265cde", ((TextView) advert.findViewById(R.id.dev_adv_productid)).getText().toString());
        // The advertise screen shows the second version passed to the reporter as the cartridge
        // version.
        assertEquals(new ToioVersion(1, 2, 0).toDevVersionString(), ((TextView) advert.findViewById(R.id.dev_adv_cartridge_version_value)).getText().toString());

        DevelopModeInformationActivity json = Robolectric.setupActivity(DevelopModeInformationActivity.class);
        // The shipped JSON text must contain the entry naming "console.pak".
        assertTrue(((TextView) json.findViewById(R.id.dev_show_json_value)).getText().toString().contains("\"firmware\": \"console.pak\""));
    }
}
