/*
 * Drives the start flow from splash through agreement to the firmware list, and from a list row
 * into details and target lists. next reads and consumes the next started intent, assertStarts
 * compares its component class name, and splashRoute builds the splash screen and advances the
 * main looper so its delayed route fires. Agreement and checksum results persist within a test, so
 * a later splash or agreement tap reads what an earlier step stored. The list test reads its rows
 * from the shipped firmware catalogue.
 */
package io.toio.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.firmware.local.FirmwarePreferences;
import app.version.AppVersionProvider;

import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.presentation.presenter.SplashActivity;
import io.toio.android.update.presentation.presenter.agreement.AgreementActivity;
import io.toio.android.update.presentation.presenter.notifications.CheckSumErrorActivity;
import io.toio.android.update.presentation.presenter.notifications.NotificationsActivity;
import io.toio.android.update.presentation.presenter.update.cartridgetargetlist.CartridgeUpdateTargetListActivity;
import io.toio.android.update.presentation.presenter.update.info.UpdateInformationActivity;
import io.toio.android.update.presentation.presenter.update.targetlist.UpdateTargetListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import firmware.FirmwareRepository;

@RunWith(RobolectricTestRunner.class)
public class StartAndFirmwareListTest {

    private static Intent next(Activity activity) {
        // Returns null if nothing was started, and assertStarts then fails with a
        // NullPointerException instead of an assertion message.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static Intent splashRoute() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Three seconds of main-looper time must cover the splash screen's delay; a longer delay
        // would leave no started intent here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash);
    }

    @Test
    public void firstRunAsksForTheAgreementThenShowsTheListAndASecondLaunchSkipsIt() {
        // On a first run nothing is agreed yet, so splash routes to the agreement screen.
        assertStarts(AgreementActivity.class, splashRoute());

        AgreementActivity agreement = Robolectric.setupActivity(AgreementActivity.class);
        // Agreeing records the agreement and opens the firmware list.
        agreement.findViewById(R.id.agree).performClick();
        assertStarts(NotificationsActivity.class, next(agreement));

        // A second splash in the same test reads the stored agreement and skips straight to the
        // list.
        assertStarts(NotificationsActivity.class, splashRoute());
    }

    @Test
    public void aFirmwareThatFailedItsChecksumRoutesToTheChecksumErrorScreen() {
        // Entry 0 of the shipped catalogue is marked as failing its checksum, keyed by its product
        // id hash, its version and the app's version name.
        FirmwareUpdateInfo cube = new FirmwareRepository(RuntimeEnvironment.getApplication()).getFirmwares().get(0);
        new FirmwarePreferences(RuntimeEnvironment.getApplication()).setChecksumResult(cube.getProductIdHash(), cube.getVersion(),
                AppVersionProvider.Instance.getVersionName(RuntimeEnvironment.getApplication()), false);

        AgreementActivity agreement = Robolectric.setupActivity(AgreementActivity.class);
        agreement.findViewById(R.id.agree).performClick();
        // With that failed result stored, the agreement tap routes to the checksum error screen
        // instead of the list.
        assertStarts(CheckSumErrorActivity.class, next(agreement));
    }

    @Test
    public void theListShowsTheShippedFirmwareAndARowLeadsThroughItsDetailsToItsTargetList() {
        NotificationsActivity list = Robolectric.setupActivity(NotificationsActivity.class);
        ListView rows = list.findViewById(R.id.list_view);
        // One row per shipped firmware; row 1 is the entry whose name is "31b69d3c1a".
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("31b69d3c1a", ((FirmwareUpdateInfo) rows.getAdapter().getItem(1)).getName());

        // the row's update button goes straight to the cube's target list
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.update_start_button).performClick();
        assertStarts(UpdateTargetListActivity.class, next(list));
        // Lets the main looper run one second of pending work before the next tap on the same
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a tap elsewhere on the console row opens its details, whose update opens the console list
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertStarts(UpdateInformationActivity.class, next(list));
        // Built with no intent, yet it shows the tapped row's name, so the details screen reads
        // the selection from state the row click stored.
        UpdateInformationActivity details = Robolectric.setupActivity(UpdateInformationActivity.class);
        assertEquals("31b69d3c1a", ((TextView) details.findViewById(R.id.toio_name)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.update_text)).getText().length() > 0);
        details.findViewById(R.id.update_start_button).performClick();
        // The details screen's update button leads to the cartridge target list for this entry.
        assertStarts(CartridgeUpdateTargetListActivity.class, next(details));
    }
}
