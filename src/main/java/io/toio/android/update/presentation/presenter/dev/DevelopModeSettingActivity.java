/*
 * Hosts DeveloperModeSettingsFragment in the settingsContainer view under a fixed title.
 */
package io.toio.android.update.presentation.presenter.dev;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import config.DeveloperModeSettingsFragment;

import io.toio.android.update.R;

public final class DevelopModeSettingActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_setting);
        setTitle("開発者モード");
        // replace swaps out any fragment already in the container, so a fresh settings fragment
        // replaces the restored one when the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.settingsContainer, new DeveloperModeSettingsFragment()).commit();
    }
}
