/*
 * Shows license text in a scrolling text layout titled with the intellectual property string.
 * onCreate creates a SettingsStore, attaches it to this activity and puts its getLicenseText
 * result into the text view.
 */
package io.toio.android.update.presentation.presenter.information;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;

import io.toio.android.update.R;

import update.check.SettingsStore;

public final class InformationOssActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scroll_text_information);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        } else {
            new IllegalAccessException("Toolbar cannot be null");
        }

        this.setTitle(this.getResources().getString(R.string.information_intellectualproperty));

        SettingsStore store = new SettingsStore();
        // The store is attached to this activity before getLicenseText is read.
        store.attach(this);
        String license = store.getLicenseText();


        TextView tv = (TextView)findViewById(R.id.scroll_info_text);
        tv.setText(license);
    }
}
