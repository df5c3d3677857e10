/*
 * Shows an about text built from string resources and the app's own package version: the app name,
 * then the version label with the version name and code, then the about_inc text. Up navigation is
 * enabled when an action bar exists.
 */
package io.toio.android.update.presentation.presenter.information;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;

import io.toio.android.update.R;

import logging.Logger;

public final class InformationAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_about);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        } else {
            new IllegalAccessException("Toolbar cannot be null");
        }

        String name = getText(R.string.about_appname).toString();
        String versionLabel = getText(R.string.about_version).toString();
        // These placeholders are shown if the package lookup below fails.
        String versionName = "x.x.x";
        long versionCode = 0;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and the screen still shows, using the placeholders.
            Logger.logException(e);
        }
        this.setTitle(getResources().getString(R.string.information_about));
        String inc = getText(R.string.about_inc).toString();

        // Example: with name "App", label "Version ", version name "1.2.0" and code 5, the text is
        // "App\nVersion 1.2.0 (5)\n\n" followed by the about_inc string.
        String text = name + "\n" + versionLabel + versionName + " (" + versionCode + ")\n\n" + inc;
        TextView tv = findViewById(R.id.about_toio_text);
        tv.setText(text);
    }
}
