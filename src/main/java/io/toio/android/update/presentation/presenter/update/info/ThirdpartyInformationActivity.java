/*
 * Shows the third-party notice of the chosen firmware as scrolling text, with an up button in the
 * action bar.
 */
package io.toio.android.update.presentation.presenter.update.info;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;
import app.firmware.local.TextAssetReader;

import device.DeviceTypeProvider;

import io.toio.android.update.R;

/**
 * Shows the third-party information text asset of the chosen firmware.
 */
public final class ThirdpartyInformationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scroll_text_information);
        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null, for example under a theme without one; then the up button is
        // skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.information_thirdparty);
        // The asset name comes from the firmware held in the app repository, so this shows the
        // notice of whichever firmware was chosen last.
        String text = new TextAssetReader(this).readTextAsset(new DeviceTypeProvider().getFirmware().getThirdPartyInfo());
        ((TextView) findViewById(R.id.scroll_info_text)).setText(text);
    }
}
