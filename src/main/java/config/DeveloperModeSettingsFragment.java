package config;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import io.toio.android.update.R;

/**
 * Developer switches, kept in the default shared preferences under the keys DeveloperPreferences
 * reads, and the entries that open the update history, advertise data and firmware JSON screens.
 */
public final class DeveloperModeSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.dev_mode_settings, rootKey);
    }
}
