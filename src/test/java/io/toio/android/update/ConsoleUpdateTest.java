/*
 * Runs the console and cartridge update flows end to end on Robolectric, with a ConsoleStandIn
 * device in range. The path goes from the firmware list through the guide and the Bluetooth
 * request to the target list, then to CartridgeUpdateActivity and CartridgeUpdateService. Tests
 * check the row the scan shows, the advert on the developer screen, the prompt to update the
 * console before a cartridge, and the blocks the console receives on a first and a repeat run.
 * They also check the notification posted while the screen is paused, receiver cleanup when the
 * screen is left, and the failure screen on a CRC fault or a dropped link.
 */
package io.toio.android.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import error.CubeErrorFragment;

import io.toio.android.update.presentation.presenter.dev.DevelopModeAdvertiseDataActivity;
import io.toio.android.update.presentation.presenter.notifications.NotificationsActivity;
import io.toio.android.update.presentation.presenter.service.CartridgeUpdateService;
import io.toio.android.update.presentation.presenter.service.UpdateResultNotificationService;
import io.toio.android.update.presentation.presenter.update.cartridge.CartridgeUpdateActivity;
import io.toio.android.update.presentation.presenter.update.cartridge.CartridgeUpdateFragment;
import io.toio.android.update.presentation.presenter.update.cartridgetargetlist.CartridgeUpdateTargetListActivity;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import standin.ConsoleStandIn;
import standin.Phone;
import success.CubeSuccessFragment;

@RunWith(RobolectricTestRunner.class)
public class ConsoleUpdateTest {
    private static final String CONSOLE = "C0:00:00:00:00:20";
    /**
     * Positions in the firmware list's adapter of the console entry and the cartridge entry.
     */
    private static final int CONSOLE_ROW = 1, CARTRIDGE_ROW = 2;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controllers of started services. endStoppedServices destroys and drops those that have
     * stopped themselves, so services do not pile up across starts.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void phone() {
        Phone.ready();
        ShadowChoreographer.setPaused(true);
    }

    /** The firmware list's row opens its list; the guide is tapped through, the Bluetooth request granted. */
    private static CartridgeUpdateTargetListActivity openList(int row) {
        NotificationsActivity firmwares = Robolectric.setupActivity(NotificationsActivity.class);
        ListView rows = firmwares.findViewById(R.id.list_view);
        // Robolectric records the started activity instead of launching it, so the list is built
        // by hand from that intent.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.update_start_button).performClick();
        CartridgeUpdateTargetListActivity list = Robolectric.buildActivity(CartridgeUpdateTargetListActivity.class,
                shadowOf(firmwares).getNextStartedActivity()).setup().get();
        ViewPager pager = list.findViewById(R.id.guide_view_pager);
        // Starting at 1 means a pager of n pages gets n - 1 taps. For example, 3 pages take 2 taps
        // to reach the last page.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            UpdateListsTest.tap(list, pager, R.id.guide_right_tap_area);
        }
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // The request is answered with RESULT_OK and no data.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, null);
        return list;
    }

    /** The row the list shows once the scan's result is in. */
    private static View checkedRow(Activity list) {
        ListView rows = list.findViewById(R.id.target_list_item);
        // runUntil must see at least one row within 30 s, or the assert fails the test.
        assertTrue(Phone.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, Duration.ofSeconds(30)));
        return rows.getAdapter().getView(0, null, rows);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs a started service as Android does: created, its command handled, destroyed once it stops itself. */
    private void start(Class<? extends Service> type, Intent intent) {
        // Stopped services are cleared first, so a service that already finished is destroyed
        // before the next one is created.
        endStoppedServices();
        services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
    }

    @After
    public void endStoppedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        // ServiceController.destroy returns its controller, so the null test always passes. It
        // only serves to call destroy inside the predicate, and only services that stopped
        // themselves are removed.
        services.removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
    }

    /** The row's update button starts the update service and the update screen. */
    private ActivityController<CartridgeUpdateActivity> update(Activity list, View row, boolean paused) {
        row.findViewById(R.id.update_execute_button).performClick();
        Intent service = shadowOf(list).getNextStartedService();
        ActivityController<CartridgeUpdateActivity> screen = Robolectric.buildActivity(CartridgeUpdateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // A paused screen is how the tests reach the result notification instead of the on-screen
        // result.
        if (paused) {
            screen.pause();
        }
        start(CartridgeUpdateService.class, service);
        return screen;
    }

    private static boolean shows(ActivityController<CartridgeUpdateActivity> screen, Class<? extends Fragment> result) {
        // Reads the fragment currently in the container, which tells which result screen is
        // showing.
        return result.isInstance(screen.get().getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** The result notification that the paused screen's service posts, as Android runs the service. */
    private Notification resultNotification(int id) {
        // Waits up to 30 s for the update to start the notification service, runs that intent
        // through start, and then reads the posted notification by id.
        assertTrue(Phone.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null,
                Duration.ofSeconds(30)));
        start(UpdateResultNotificationService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void theCheckShowsAnOlderConsoleWithItsUpdateButtonAndTheDeveloperScreenItsAdvert() {
        // The console reports 1.2.7, older than the shipped console firmware, so its row offers
        // the update.
        ConsoleStandIn.console(CONSOLE, "Console", 1, 2, 7).inRange();
        View row = checkedRow(openList(CONSOLE_ROW));
        assertEquals(context.getString(R.string.product_31b69d3c1a), text(row, R.id.firmware_name));
        // 1.2.7 shows as v01.0002: the major and minor parts are zero-padded to two and four
        // digits, and the patch is left out.
        assertEquals("v01.0002", text(row, R.id.firmware_version));
        assertTrue(row.findViewById(R.id.update_execute_button).isEnabled());
        assertEquals(context.getString(R.string.common_console_update), text(row, R.id.update_execute_button));

        // The developer screen shows the advert just scanned: format 2, the product id hash and
        // the full three-part version.
        View advert = Robolectric.setupActivity(DevelopModeAdvertiseDataActivity.class).getWindow().getDecorView();
        assertEquals("2", text(advert, R.id.dev_adv_format));
        assertEquals("31b69d3c1a", text(advert, R.id.dev_adv_productid));
        assertEquals("1.2.7", text(advert, R.id.dev_adv_version_value));
    }

    @Test
    public void aCartridgeInATooOldConsoleAsksForTheConsoleUpdateFirst() {
        ConsoleStandIn.cartridge(CONSOLE, "Cartridge", "268d265cde", 1, 1, 1, 2).inRange();
        CartridgeUpdateTargetListActivity list = openList(CARTRIDGE_ROW);
        checkedRow(list).findViewById(R.id.update_execute_button).performClick();
        // 100 ms of main-looper time lets the dialog fragment be added and shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Fragment screen = list.getSupportFragmentManager().findFragmentById(R.id.container);
        // The dialog is a child of the list's container fragment and is found by its tag.
        DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("console required check");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(context.getString(R.string.alert_console_update_required_first_message),
                text(dialog.getDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void theUpdateSendsThePackageThenASecondRunSkipsWhatTheConsoleHasAndPausedPostsTheResult() throws Exception {
        ConsoleStandIn console = ConsoleStandIn.console(CONSOLE, "Console", 1, 2, 0);
        console.inRange();
        CartridgeUpdateTargetListActivity list = openList(CONSOLE_ROW);
        View row = checkedRow(list);
        ActivityController<CartridgeUpdateActivity> screen = update(list, row, false);
        assertTrue(Phone.runUntil(() -> shows(screen, CubeSuccessFragment.class), Duration.ofSeconds(60)));

        // The shipped package holds one block: its last 64 bytes, at address 4096, sent as 4096 bytes.
        byte[] pak;
        try (InputStream in = context.getAssets().open("firmware/console.pak")) {
            pak = in.readAllBytes();
        }
        // Exactly one block reached the console, at address 4096.
        assertEquals(Collections.singleton(4096L), console.blocks().keySet());
        byte[] block = console.blocks().get(4096L);
        // The last 64 bytes of the package file, zero-padded to 4096, must equal the block
        // received.
        assertArrayEquals(Arrays.copyOf(Arrays.copyOfRange(pak, pak.length - 64, pak.length), 4096), block);

        // The second run starts paused, so its result is read from notification 300 before the
        // screen resumes.
        ActivityController<CartridgeUpdateActivity> again = update(list, row, true);
        assertEquals(context.getString(R.string.notification_console_success),
                resultNotification(300).extras.getString(Notification.EXTRA_TEXT));
        again.resume();
        assertTrue(shows(again, CubeSuccessFragment.class));
        // assertSame shows the array stored at 4096 is still the one from the first run, so the
        // second run sent no new block there.
        assertSame(block, console.blocks().get(4096L));
    }

    @Test
    public void leavingTheUpdateScreenBeforeTheEndUnregistersItsBluetoothReceivers() {
        ConsoleStandIn.console(CONSOLE, "Console", 1, 2, 0).inRange();
        CartridgeUpdateTargetListActivity list = openList(CONSOLE_ROW);
        update(list, checkedRow(list), false).pause().stop().destroy();
        // Once the screen is destroyed mid-update, no registered receiver may be a nested class of
        // CartridgeUpdateFragment.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.getBroadcastReceiver().getClass().getEnclosingClass() == CartridgeUpdateFragment.class));
    }

    /** The update of an older console that fails as it is told to. */
    private ActivityController<CartridgeUpdateActivity> failingUpdate(ConsoleStandIn.Fault fault, boolean paused) {
        ConsoleStandIn console = ConsoleStandIn.console(CONSOLE, "Console", 1, 2, 0);
        console.fail(fault);
        console.inRange();
        CartridgeUpdateTargetListActivity list = openList(CONSOLE_ROW);
        return update(list, checkedRow(list), paused);
    }

    @Test
    public void aCrcMismatchEndsOnTheFailureScreenAndPausedPostsTheFailure() {
        // Paused, so the CRC failure comes as notification 400, and the error fragment is checked
        // after resume.
        ActivityController<CartridgeUpdateActivity> screen = failingUpdate(ConsoleStandIn.Fault.CRC, true);
        assertEquals(context.getString(R.string.notification_console_failure),
                resultNotification(400).extras.getString(Notification.EXTRA_TEXT));
        screen.resume();
        assertTrue(shows(screen, CubeErrorFragment.class));
    }

    @Test
    public void aDroppedLinkEndsOnTheFailureScreen() {
        ActivityController<CartridgeUpdateActivity> screen = failingUpdate(ConsoleStandIn.Fault.LINK, false);
        // The screen stays resumed here, so the dropped link must reach the error fragment within
        // 30 s without a notification.
        assertTrue(Phone.runUntil(() -> shows(screen, CubeErrorFragment.class), Duration.ofSeconds(30)));
    }
}
