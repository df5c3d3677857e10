/*
 * Shows the information menu and opens each entry. onCreate fills a list of string resource titles
 * whose set and order depend on whether BuildFlavor.CHINA's value equals "production".
 * handleItemClick maps a tapped position back to that same order, so the two must change together.
 * Web entries go through openCustomTab, which falls back to InformationHelpActivity with the title
 * and URL in extras when no Custom Tabs handler is found. The remaining entries start
 * InformationOssActivity or InformationAboutActivity, and Companion exposes the extra keys and the
 * two document URLs.
 */
package io.toio.android.update.presentation.presenter.information;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;

import app.update.target.StringListAdapter;

import app.core.BaseActivity;
import app.core.BuildFlavor;
import app.core.ShakeDetector;

import io.toio.android.update.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import logging.Logger;

public final class InformationActivity extends BaseActivity {

    /**
     * Callers reach the static keys and URLs through this instance or through the read methods
     * below.
     */
    public static final Companion companion = new Companion(null);
    /**
     * These are the Bundle keys under which openHelpPage stores the title and URL, and the
     * receiving screen must read the same keys.
     */
    private static final String titleKey;
    private static final String urlKey;
    private static final String helpUrl;
    private static final String supportUrl;
    private static final String eulaUrl;
    private static final String privacyUrl;

    static {
        titleKey = "information title";
        urlKey = "information url";
        // The help and support URLs are chosen once at class load by comparing the literal
        // "production" with BuildFlavor.CHINA's value. The EULA and privacy URLs are the same in
        // both cases.
        helpUrl = Intrinsics.areEqual("production", BuildFlavor.CHINA.getValue()) ? "https://www.vendor-store.example/minisite/cross/app/" : "https://cube-vendor.example/update/app.html";
        supportUrl = Intrinsics.areEqual("production", BuildFlavor.CHINA.getValue()) ? "https://service.vendor-cn.example/" : "https://cube-vendor.example";
        eulaUrl = "https://doc.vendor-docs.example/doc/app-eula/";
        privacyUrl = "https://doc.vendor-docs.example/doc/app-privacy-policy/";
    }

    public static final String readTitleKey() {
        return titleKey;
    }

    public static final String readUrlKey() {
        return urlKey;
    }

    public static final String readEulaUrl() {
        return eulaUrl;
    }

    public static final String readPrivacyUrl() {
        return privacyUrl;
    }

    /**
     * Opens the url in a Custom Tab. If the launch throws ActivityNotFoundException, it logs a
     * message and shows the page through openHelpPage instead, and only that fallback uses the
     * title.
     */
    private final void openCustomTab(String title, String url) {
        try {
            CustomTabsIntent customTabsIntent = (new CustomTabsIntent.Builder()).build();
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Logger.logMessage("Google Chrome app is not found");
            openHelpPage(title, url);
        }
    }

    // Item positions follow the list built in onCreate for the current flavor.
    private static final void handleItemClick(InformationActivity activity, AdapterView parent, View view, int position, long id) {
        // This gate is checked before the position is read, so a refused tap does nothing at all.
        if (!ShakeDetector.INSTANCE.consumeEnabled()) return;

        // In this case there are four entries: 0 opens the EULA, 1 the privacy policy, 2
        // InformationOssActivity and 3 InformationAboutActivity. Any other position does nothing.
        if (Intrinsics.areEqual("production", BuildFlavor.CHINA.getValue())) {
            switch (position) {
                case 0:
                    // The tapped row's visible text is passed as the title so the fallback help
                    // page can show it.
                    activity.openCustomTab(((TextView)view.findViewById(R.id.information_item)).getText().toString(), activity.eulaUrl);
                    break;
                case 1:
                    activity.openCustomTab(((TextView)view.findViewById(R.id.information_item)).getText().toString(), activity.privacyUrl);
                    break;
                case 2:
                    activity.startActivity(new Intent(activity, InformationOssActivity.class));
                    break;
                case 3:
                    activity.startActivity(new Intent(activity, InformationAboutActivity.class));
                    break;
            }
        } else {
            // Six entries match the else list in onCreate: 0 to 3 open the help, support, EULA and
            // privacy URLs, and 4 and 5 open the OSS and about screens.
            switch (position) {
                case 0:
                    activity.openCustomTab(((TextView)view.findViewById(R.id.information_item)).getText().toString(), activity.helpUrl);
                    break;
                case 1:
                    activity.openCustomTab(((TextView)view.findViewById(R.id.information_item)).getText().toString(), activity.supportUrl);
                    break;
                case 2:
                    activity.openCustomTab(((TextView)view.findViewById(R.id.information_item)).getText().toString(), activity.eulaUrl);
                    break;
                case 3:
                    activity.openCustomTab(((TextView)view.findViewById(R.id.information_item)).getText().toString(), activity.privacyUrl);
                    break;
                case 4:
                    activity.startActivity(new Intent(activity, InformationOssActivity.class));
                    break;
                case 5:
                    activity.startActivity(new Intent(activity, InformationAboutActivity.class));
                    break;
            }
        }

    }

    /**
     * Starts InformationHelpActivity with the title and url stored under titleKey and urlKey.
     * Strings are Serializable, so putSerializable accepts them.
     */
    private final void openHelpPage(String title, String url) {
        Intent intent = new Intent(this, InformationHelpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(titleKey, title);
        bundle.putSerializable(urlKey, url);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infomation);

        // getSupportActionBar returns null when the theme provides no action bar, and up
        // navigation is enabled only when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        } else {
            new IllegalAccessException("Toolbar cannot be null");
        }

        ListView listView = findViewById(R.id.infomation_list);
        ArrayList<String> list = new ArrayList<>();

        // The insertion order here defines the item positions that handleItemClick switches on.
        if (Intrinsics.areEqual("production", BuildFlavor.CHINA.getValue())) {
            list.add(getResources().getString(R.string.information_licenseagreement));
            list.add(getResources().getString(R.string.information_privacypolicy));
            list.add(getResources().getString(R.string.information_intellectualproperty));
            list.add(getResources().getString(R.string.information_about));
        } else {
            list.add(getResources().getString(R.string.information_help));
            list.add(getResources().getString(R.string.information_support));
            list.add(getResources().getString(R.string.information_licenseagreement));
            list.add(getResources().getString(R.string.information_privacypolicy));
            list.add(getResources().getString(R.string.information_intellectualproperty));
            list.add(getResources().getString(R.string.information_about));
        }
        this.setTitle(this.getResources().getString(R.string.screen_title_information));

        // Each row uses list_information_item, and handleItemClick reads the R.id.information_item
        // text from the tapped row, so that layout must contain this view.
        StringListAdapter adp = new StringListAdapter(this, R.layout.list_information_item, list);
        listView.setAdapter(adp);
        // The lambda forwards each tap to the static handler, passing this activity as the first
        // argument.
        listView.setOnItemClickListener((parent,view,position,id) -> {
            InformationActivity.handleItemClick(this,parent,view,position,id);
        });
    }

    /**
     * The public constructor takes a DefaultConstructorMarker only to reach the private
     * no-argument one. Each getter returns the matching static value through the read methods.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final String getTitleKey() {
            return InformationActivity.readTitleKey();
        }

        public final String getUrlKey() {
            return InformationActivity.readUrlKey();
        }

        public final String getEulaUrl() {
            return InformationActivity.readEulaUrl();
        }

        public final String getPrivacyUrl() {
            return InformationActivity.readPrivacyUrl();
        }
    }
}
