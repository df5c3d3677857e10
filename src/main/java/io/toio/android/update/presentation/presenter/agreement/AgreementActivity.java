/*
 * Shows the agreement screen with an agree button and links to the privacy policy and the licence
 * agreement. onCreate re-runs the firmware validity check into hasErrors, wires the button and
 * binds each link text as a clickable span. Links open in a Custom Tab and fall back to an in-app
 * help screen when no activity can handle them. A span tap opens the link only when
 * ShakeDetector.INSTANCE.consumeEnabled() is true; a view-level click also needs TalkBack to
 * appear among the enabled accessibility services. Agreeing clears the repository wrapper and
 * moves to the checksum-error or notifications screen according to hasErrors.
 */
package io.toio.android.update.presentation.presenter.agreement;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import app.core.BaseActivity;
import app.core.ShakeDetector;

import firmware.FirmwareChecksumVerifier;
import firmware.FirmwareRepository;

import logging.Logger;

import io.toio.android.update.R;
import io.toio.android.update.ToioApplication;
import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.presentation.presenter.information.InformationActivity;
import io.toio.android.update.presentation.presenter.information.InformationHelpActivity;
import io.toio.android.update.presentation.presenter.notifications.CheckSumErrorActivity;
import io.toio.android.update.presentation.presenter.notifications.NotificationsActivity;

import app.version.FirmwareRepositoryWrapper;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AgreementActivity extends BaseActivity {

    /**
     * Set to true in onCreate when no firmware is stored or any image fails isValid; it is never
     * set back to false.
     */
    private boolean hasErrors;
    /**
     * Matched as a case-sensitive substring of the enabled-services setting, not as an exact
     * component name.
     */
    private final String talkBackServiceName  = "TalkBackService";

    private final void bindLinkText(TextView view, String text, String url) {
        SpannableString span = new SpannableString(text);
        // The span covers the whole text, from 0 to its length, so any touch on the text reaches
        // onClick.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intrinsics.checkNotNullParameter(view, "view");
                if (ShakeDetector.INSTANCE.consumeEnabled()) {
                    AgreementActivity.this.openUrlInCustomTab(text, url);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                Intrinsics.checkNotNullParameter(ds, "ds");
                super.updateDrawState(ds);
                // Applied after super so these colours replace the default link colour, and a
                // background colour is added.
                ds.setColor(AgreementActivity.this.getColor(R.color.colorC5));
                ds.bgColor = AgreementActivity.this.getColor(R.color.colorC1);
            }
        }, 0, text.length(), 18);

        view.setText(span);
        // Without LinkMovementMethod, touches on the TextView are not delivered to the
        // ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // A second path to the link for when the view itself is clicked rather than the span, such
        // as under TalkBack.
        view.setOnClickListener((it) -> {
            onLinkClicked(this, text, url, it);
        });
    }

    private static final void onLinkClicked(AgreementActivity this$0, String $text, String $url, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($text, "$text");
        Intrinsics.checkNotNullParameter($url, "$url");
        // Because of the short-circuit, consumeEnabled is only called when TalkBack is found.
        if (this$0.isAccessibilityServiceEnabled() && ShakeDetector.INSTANCE.consumeEnabled()) {
            this$0.openUrlInCustomTab($text, $url);
        }

    }

    private final boolean isAccessibilityServiceEnabled() {
        // The setting lists enabled accessibility services and is null when none has been set,
        // which counts as disabled.
        String accessibilityServices = Settings.Secure.getString(this.getContentResolver(), "enabled_accessibility_services");
        if (accessibilityServices == null) {
            return false;
        } else {
            return StringsKt.contains(accessibilityServices, this.talkBackServiceName, false);
        }
    }


    private final void openUrlInCustomTab(String title, String url) {

        try {
            CustomTabsIntent customTabsIntent = (new CustomTabsIntent.Builder()).build();

            Intrinsics.checkNotNullExpressionValue(customTabsIntent, "build(...)");
            // Throws ActivityNotFoundException when no installed app can show the Custom Tab,
            // which leads to the in-app fallback.
            customTabsIntent.launchUrl(this, Uri.parse(url));

        } catch (ActivityNotFoundException e) {

            Logger.logInfo("Google Chrome app is not found");
            openInformationHelp(title, url);

        }
    }

    private final void openInformationHelp(String title, String url) {

        Intent intent = new Intent(this, InformationHelpActivity.class);
        Bundle bundle = new Bundle();
        // Title and URL are stored under keys taken from InformationActivity's companion.
        bundle.putSerializable(InformationActivity.companion.getTitleKey(), title);
        bundle.putSerializable(InformationActivity.companion.getUrlKey(), url);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private static final void onAgreeClicked(AgreementActivity this$0, View signin) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        FirmwareRepositoryWrapper firmwareRepositoryWrapper = new FirmwareRepositoryWrapper(ToioApplication.Companion.getToioRepository());
         // The wrapper is cleared before either route is chosen, so it happens whatever hasErrors
         // holds.
         firmwareRepositoryWrapper.clear();

        if (this$0.hasErrors) {
            Intent intent = new Intent(this$0, CheckSumErrorActivity.class);
            this$0.startActivity(intent);
            this$0.finish();
        } else {
            Intent intent = new Intent(this$0, NotificationsActivity.class);
            this$0.startActivity(intent);
            this$0.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_agreement);
        FirmwareRepository firmwareRepository = new FirmwareRepository(this);
        List<FirmwareUpdateInfo> firmwares = firmwareRepository.getFirmwares();
        Logger.logInfo("firmwares is or not empty " + firmwares);

        // An empty firmware list counts as an error, as on the splash screen; here validity comes
        // from isValid and failures are not reported.
        if (firmwares.isEmpty()) {
            hasErrors = true;
        } else {
            for (FirmwareUpdateInfo element : firmwares) {
                FirmwareChecksumVerifier sha256 = new FirmwareChecksumVerifier(element, this);
                // check firmware
                boolean isValid = sha256.isValid();
                if (!isValid) {
                    hasErrors = true;
                }
            }
        }

        Button field = this.findViewById(R.id.agree);
        field.setOnClickListener((view) -> {
            onAgreeClicked(this, view);
        });
        TextView linkView = this.findViewById(R.id.privacy_policy);
        Intrinsics.checkNotNullExpressionValue(linkView, "findViewById(...)");
        TextView privacyPolicy = linkView;
        String linkText = this.getString(R.string.information_privacypolicy);
        Intrinsics.checkNotNullExpressionValue(linkText, "getString(...)");
        // Each link is bound with its own text and URL, and the same text becomes the title if the
        // help-screen fallback is used.
        bindLinkText(privacyPolicy, linkText, InformationActivity.companion.getPrivacyUrl());
        linkView = this.findViewById(R.id.license_agreement);
        Intrinsics.checkNotNullExpressionValue(linkView, "findViewById(...)");
        TextView licenseAgreement = linkView;
        linkText = this.getString(R.string.information_licenseagreement);
        Intrinsics.checkNotNullExpressionValue(linkText, "getString(...)");
        bindLinkText(licenseAgreement, linkText, InformationActivity.companion.getEulaUrl());
    }
}
