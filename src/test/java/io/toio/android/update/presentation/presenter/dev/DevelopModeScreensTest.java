package io.toio.android.update.presentation.presenter.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.developer.DeveloperPreferences;

import io.toio.android.update.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevelopModeScreensTest {
    @Test
    public void settingsScreenSetsTheFlagsDeveloperPreferencesReadsAndOpensTheOtherScreens() {
        DevelopModeSettingActivity activity = Robolectric.setupActivity(DevelopModeSettingActivity.class);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        DeveloperPreferences preferences = new DeveloperPreferences(activity);

        assertFalse(preferences.isMockModeFailed());
        settings.findPreference("mock_mode_failed").performClick();
        assertTrue(preferences.isMockModeFailed());

        Preference history = settings.findPreference("dev_history");
        history.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevelopModeHistoryActivity.class.getName(), started.getComponent().getClassName());
    }
}
