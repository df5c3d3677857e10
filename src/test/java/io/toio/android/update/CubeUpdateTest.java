/*
 * Runs the cube update flow on Robolectric with a CubeStandIn in range. The firmware list opens
 * the cube list, and the checked row's button opens CubeUpdateActivity, which starts
 * ToioCoreCubeDfuService. The tests then run that service by hand from the captured intent. They
 * check that the shipped application image reaches the cube's bootloader, that a refused transfer
 * is retried once before the error screen, and that the screen survives recreation. They also
 * check notifications 300 and 310 when the result lands while paused and when the task is removed,
 * and how rows show version, battery, error states and a recycled row.
 */
package io.toio.android.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.update.UpdateState;
import app.update.target.FirmwareTargetItem;
import app.update.target.FirmwareUpdateAdapter;

import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.presentation.presenter.notifications.NotificationsActivity;
import io.toio.android.update.presentation.presenter.service.UpdateResultNotificationService;
import io.toio.android.update.presentation.presenter.update.cube.CubeUpdateActivity;
import io.toio.android.update.presentation.presenter.update.targetlist.UpdateTargetListActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import no.nordicsemi.android.dfu.ToioCoreCubeDfuService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import standin.CubeStandIn;
import standin.Phone;

import error.CubeErrorFragment;

import success.CubeSuccessFragment;

@RunWith(RobolectricTestRunner.class)
public class CubeUpdateTest {
    private static final String CUBE = "D0:00:00:00:00:10";

    @Before
    public void phone() {
        Phone.ready();
    }

    /** The firmware list's cube row opens the cube list, as a user's tap does. */
    private static UpdateTargetListActivity openCubeList() {
        NotificationsActivity firmwares = Robolectric.setupActivity(NotificationsActivity.class);
        ListView rows = firmwares.findViewById(R.id.list_view);
        // Row 0 of the firmware list is the cube entry. Its click records the intent for the cube
        // list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.update_start_button).performClick();
        Intent intent = shadowOf(firmwares).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateTargetListActivity.class, intent).setup().get();
    }

    /** The row the list shows once the check is done. */
    private static View checkedRow(UpdateTargetListActivity list) {
        ListView rows = list.findViewById(R.id.target_list_item);
        // As for the console list, runUntil must find a row within the limit, here 20 s.
        assertTrue(Phone.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, Duration.ofSeconds(20)));
        return rows.getAdapter().getView(0, null, rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the started DFU service as Android runs it: created, its intent handled on its worker thread. */
    private static void runDfuService(Intent started) {
        // Robolectric does not run a started service by itself, so the intent is delivered by
        // building the IntentService and calling startCommand.
        Robolectric.buildIntentService(ToioCoreCubeDfuService.class, started).create().startCommand(0, 1);
    }

    private static Fragment screen(CubeUpdateActivity update) {
        return update.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static byte[] shippedApplication() throws IOException {
        // Scans the shipped cube.zip for application.bin. readAllBytes after getNextEntry reads
        // only that entry's data.
        try (ZipInputStream zip = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open("firmware/cube.zip"))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals("application.bin")) {
                    return zip.readAllBytes();
                }
            }
        }
        // Reached only when the archive has no application.bin, which fails the test.
        throw new AssertionError("no application.bin");
    }

    /** The row's update button opens the update screen, which switches the cube and starts the DFU service. */
    private static ActivityController<CubeUpdateActivity> startUpdate() {
        UpdateTargetListActivity list = openCubeList();
        checkedRow(list).findViewById(R.id.update_execute_button).performClick();
        // The controller is returned rather than the activity, so tests can pause or recreate the
        // screen.
        return Robolectric.buildActivity(CubeUpdateActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    private static Intent nextStartedService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits up to 60 s for a started service. getNextStartedService takes it off the queue, so
        // the next call sees the following one.
        assertTrue(Phone.runUntil(() -> app.peekNextStartedService() != null, Duration.ofSeconds(60)));
        return app.getNextStartedService();
    }

    @Test
    public void theUpdateSwitchesTheCubeToItsBootloaderSendsTheShippedImageAndShowsSuccess() throws IOException {
        // The cube reports 2.3.0 and 80 % battery, an older cube that the check offers to update.
        CubeStandIn cube = new CubeStandIn(CUBE, "Cube 10", "2.3.0", 80);
        cube.inRange();
        CubeUpdateActivity update = startUpdate().get();
        runDfuService(nextStartedService());
        assertTrue(Phone.runUntil(() -> screen(update) instanceof CubeSuccessFragment, Duration.ofSeconds(60)));
        // The bytes the bootloader received must equal application.bin from the shipped archive.
        assertArrayEquals(shippedApplication(), cube.bootloader().image());
    }

    @Test
    public void aRefusedTransferIsRetriedOnceThenShowsTheErrorScreen() {
        CubeStandIn cube = new CubeStandIn(CUBE, "Cube 10", "2.3.0", 80);
        // The bootloader is set to refuse before the cube comes in range.
        cube.bootloader().refuse();
        cube.inRange();
        CubeUpdateActivity update = startUpdate().get();
        runDfuService(nextStartedService());
        // The refused first run starts the service again. Until that retry runs, the error screen
        // must not show.
        Intent retry = nextStartedService();
        assertFalse(screen(update) instanceof CubeErrorFragment);
        runDfuService(retry);
        assertTrue(Phone.runUntil(() -> screen(update) instanceof CubeErrorFragment, Duration.ofSeconds(60)));
    }

    @Test
    public void theScreenRecreatedDuringTheTransferStaysOnItAndShowsItsSuccess() {
        new CubeStandIn(CUBE, "Cube 10", "2.3.0", 80).inRange();
        ActivityController<CubeUpdateActivity> update = startUpdate();
        Intent dfu = nextStartedService();
        // The activity is recreated while the transfer is pending. update.get() then returns the
        // new instance, which must not show an error and must later show the success.
        update.recreate();
        assertFalse(screen(update.get()) instanceof CubeErrorFragment);
        runDfuService(dfu);
        assertTrue(Phone.runUntil(() -> screen(update.get()) instanceof CubeSuccessFragment, Duration.ofSeconds(60)));
    }

    @Test
    public void aResultWhileTheScreenIsPausedIsNotifiedAndNotifiedAgainWhenTheTaskIsRemoved() {
        new CubeStandIn(CUBE, "Cube 10", "2.3.0", 80).inRange();
        ActivityController<CubeUpdateActivity> update = startUpdate();
        Intent dfu = nextStartedService();
        // Pausing before the service runs makes the result come through
        // UpdateResultNotificationService.
        update.pause();
        runDfuService(dfu);
        UpdateResultNotificationService service = Robolectric.buildService(UpdateResultNotificationService.class, nextStartedService())
                .create().startCommand(0, 1).get();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(300));
        // Removing the task must post a further notification with id 310.
        service.onTaskRemoved(new Intent());
        assertNotNull(shadowOf(notifications).getNotification(310));
    }

    @Test
    public void theCheckShowsAnOlderCubeWithItsVersionAndBatteryAndOffersTheUpdate() {
        new CubeStandIn(CUBE, "Cube 10", "2.3.0", 80).inRange();
        View row = checkedRow(openCubeList());
        assertEquals("Cube 10", text(row, R.id.firmware_name));
        // 2.3.0 shows as v02.0003, padded the same way as the console rows.
        assertEquals("v02.0003", text(row, R.id.firmware_version));
        assertEquals("80%", text(row, R.id.firmware_battery_value));
        assertTrue(row.findViewById(R.id.update_execute_button).isEnabled());
    }

    @Test
    public void aCubeWithAnEmptyBatteryShowsTheErrorRowWhateverItsVersion() {
        // At 0 % battery the update buttons are gone and the cube error text shows, even at
        // version 2.4.0.
        new CubeStandIn(CUBE, "Cube 10", "2.4.0", 0).inRange();
        View row = checkedRow(openCubeList());
        assertEquals(View.GONE, row.findViewById(R.id.update_button_area).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.updatetargetlist_update_error_cube), text(row, R.id.cube_status_text));
    }

    @Test
    public void aRowRecycledFromAConsoleErrorShowsTheCubeUpdateVersionAndBattery() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The row is first bound to a console in the Error state with an empty battery string.
        List<FirmwareTargetItem> items = new ArrayList<>(Collections.singletonList(new FirmwareTargetItem(R.drawable.ic_console_small,
                "Console", "v01.0002", ToioType.CONSOLE, CUBE, UpdateState.Error, 0, "")));
        FirmwareUpdateAdapter rows = new FirmwareUpdateAdapter(RuntimeEnvironment.getApplication(), R.layout.list_update_item, items);
        View row = rows.getView(0, null, list);
        items.set(0, new FirmwareTargetItem(R.drawable.ic_cube_small, "Cube 10", "v02.0003", ToioType.CORE_CUBE, CUBE, UpdateState.DoUpdate, 0, "80"));
        // getView must reuse the row passed in. Each view the error binding may have hidden must
        // show again, and the status text must be hidden, so no state carries over from the
        // console binding.
        assertSame(row, rows.getView(0, row, list));
        for (int shown : new int[]{R.id.update_button_area, R.id.firmware_version, R.id.firmware_battery_value, R.id.update_battery}) {
            assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
        }
        assertEquals(View.GONE, row.findViewById(R.id.cube_status_text).getVisibility());
    }
}
