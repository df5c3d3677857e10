/*
 * Checks that rows of the information list start the help, licence and about screens, and that
 * each started screen builds from its intent and shows content. A single list activity is shared
 * by all three taps. The open helper readies it for each tap and returns the intent that tap
 * started. Each intent is then used to build its target activity, whose title, loaded URL or text
 * is asserted.
 */
package io.toio.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import io.toio.android.update.presentation.presenter.information.InformationAboutActivity;
import io.toio.android.update.presentation.presenter.information.InformationActivity;
import io.toio.android.update.presentation.presenter.information.InformationHelpActivity;
import io.toio.android.update.presentation.presenter.information.InformationOssActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InformationPagesTest {

    /**
     * Resumes the list, clicks the row at position and returns the intent it started.
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees only the intent from its own tap.
     */
    private static Intent open(ActivityController<InformationActivity> controller, int position) {
        // a tap is taken once per resume (the screen's double-launch guard)
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.infomation_list);
        // The row view is built fresh from the adapter, since the test needs no on-screen child;
        // the position passed here decides which page the listener opens.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 8888);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void eachInformationPageOpens() {
        // no browser handles a custom tab here, so help falls back to the in-app web view
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // setup drives the list through create, start and resume, so the first open call already
        // pauses a resumed screen.
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class).setup();

        // Row 0 opens help, row 4 the licences and row 5 the about page; rows 1 to 3 are not
        // opened by this test.
        Intent help = open(controller, 0);
        assertEquals(InformationHelpActivity.class.getName(), help.getComponent().getClassName());
        InformationHelpActivity web = Robolectric.buildActivity(InformationHelpActivity.class, help).setup().get();
        assertEquals(web.getString(R.string.information_help), web.getTitle().toString());
        // Only the https scheme of the loaded address is checked, so a changed help address still
        // passes.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://"));

        Intent oss = open(controller, 4);
        assertEquals(InformationOssActivity.class.getName(), oss.getComponent().getClassName());
        InformationOssActivity licence = Robolectric.buildActivity(InformationOssActivity.class, oss).setup().get();
        // The licence text must be non-empty; its content is not compared.
        assertTrue(((TextView) licence.findViewById(R.id.scroll_info_text)).getText().length() > 0);

        Intent about = open(controller, 5);
        assertEquals(InformationAboutActivity.class.getName(), about.getComponent().getClassName());
        InformationAboutActivity aboutPage = Robolectric.buildActivity(InformationAboutActivity.class, about).setup().get();
        // The about text must contain "1.0.0 (1)", so it fails if the app's version values change.
        assertTrue(((TextView) aboutPage.findViewById(R.id.about_toio_text)).getText().toString().contains("1.0.0 (1)"));
    }
}
