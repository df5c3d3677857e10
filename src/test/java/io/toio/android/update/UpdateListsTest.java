/*
 * Exercises the cube and console update target lists and the console guide pager. Before each test
 * the needed permissions are granted, Bluetooth is turned off, and RxJava's computation scheduler
 * is replaced by a TestScheduler, so timed work runs only when the test advances it; the hook is
 * reset after each test. choose must run before an activity is built, since the lists read the
 * chosen firmware when they start. The guide tests pause the choreographer and step pages with
 * tap, which advances the main looper and the pager's scroll.
 */
package io.toio.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import device.DeviceTypeProvider;

import firmware.FirmwareRepository;

import io.toio.android.update.presentation.presenter.update.cartridgetargetlist.CartridgeUpdateTargetListActivity;
import io.toio.android.update.presentation.presenter.update.targetlist.UpdateTargetListActivity;

import standin.Phone;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateListsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A virtual clock: work on the computation scheduler stays pending until advanceTimeBy moves
     * it forward.
     */
    private final TestScheduler time = new TestScheduler();

    @Before
    public void grantPermissionsWithBluetoothOff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        setBluetooth(false);
        // Every request for the computation scheduler now gets the same TestScheduler; it is
        // installed before any activity is built so the lists' timers use it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    }

    @After
    public void resetRx() {
        // Clears the scheduler hook so it does not carry into tests that follow.
        RxJavaPlugins.reset();
    }

    private void setBluetooth(boolean on) {
        // Toggles the shadow of the system Bluetooth adapter, the adapter the screens look up.
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    /** What the firmware list records when the user picks entry i of the shipped catalogue. */
    private void choose(int i) {
        // The same index is set in both stores so that they refer to the same catalogue entry: 0
        // is used for cube tests, 1 for console and 2 for cartridge.
        ToioApplication.toioRepository.setFirmwareInfo(ToioApplication.toioRepository.getFirmwares().get(i));
        new DeviceTypeProvider().setFirmware(new FirmwareRepository(context).getFirmwares().get(i));
    }

    @Test
    public void cubeListAsksToTurnBluetoothOnAndShowsRescanWhenNoCubeAnswers() {
        choose(0);
        UpdateTargetListActivity list = Robolectric.setupActivity(UpdateTargetListActivity.class);
        // With Bluetooth off, the list's first started activity is the system request to enable
        // it.
        Intent request = shadowOf(list).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        setBluetooth(true);
        // A fresh list is built after Bluetooth is on; the first one is left as it was.
        UpdateTargetListActivity scanning = Robolectric.setupActivity(UpdateTargetListActivity.class);
        // Two seconds let the list start its scan on the main looper; then 15 virtual seconds pass
        // with no cube found, and a final idle runs the posted results, which show the rescan
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        time.advanceTimeBy(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, scanning.findViewById(R.id.target_list_rescan).getVisibility());
    }

    /** A phone with Play services whose location setting is off. */
    private void playServicesWithLocationOff() {
        Phone.ready();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /** The resolution that Play services returned was started, and it opens the location settings. */
    private static void assertLocationResolutionStarted(android.app.Activity list) {
        // Both checks are needed: the resolution request reached the activity, and the started
        // intent opens the system location settings.
        assertNotNull(shadowOf(list).getLastIntentSenderRequest());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
    }

    /** Android 11 and lower need the location setting on, so the lists check it there: the app sees Android 11. */
    @Test
    public void withLocationOffTheCubeListStartsTheLocationResolution() {
        // SDK_INT is overwritten by reflection, so the app takes the Android 11 path that checks
        // the location setting.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        playServicesWithLocationOff();
        choose(0);
        UpdateTargetListActivity list = Robolectric.setupActivity(UpdateTargetListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertLocationResolutionStarted(list);
    }

    @Test
    public void withLocationOffTheConsoleListStartsTheLocationResolutionAfterItsGuide() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // With the choreographer paused, frame callbacks run only as the main looper's clock
        // advances, which tap does.
        ShadowChoreographer.setPaused(true);
        playServicesWithLocationOff();
        choose(1);
        CartridgeUpdateTargetListActivity guide = Robolectric.setupActivity(CartridgeUpdateTargetListActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        // count - 1 right taps reach the last guide page, and reaching it starts the location
        // check.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            tap(guide, pager, R.id.guide_right_tap_area);
        }
        assertLocationResolutionStarted(guide);
    }

    /** A tap on a guide arrow, then the frames that settle the pager's scroll. */
    static void tap(CartridgeUpdateTargetListActivity guide, ViewPager pager, int area) {
        guide.findViewById(area).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll is called directly to move the pager's scroller on to its target page, as
        // no real frames drive it here.
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The page dot drawn at the selected size. */
    private static int widestDot(ViewGroup dots) {
        // Returns the index of the first child with the largest layout width; for widths 8, 16, 8
        // it returns 1, and ties keep the lower index because of the strict comparison. With no
        // children it still returns 0.
        int widest = 0;
        for (int i = 1; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).getLayoutParams().width > dots.getChildAt(widest).getLayoutParams().width) {
                widest = i;
            }
        }
        return widest;
    }

    @Test
    public void aMissingBluetoothPermissionShowsItsDialogWhoseButtonAsksForIt() {
        // Overrides the grant made in setUp for these two permissions only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        choose(0);
        UpdateTargetListActivity list = Robolectric.setupActivity(UpdateTargetListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment screen = list.getSupportFragmentManager().findFragmentById(R.id.container);
        // The dialog is held in the child fragment manager of the screen fragment in the
        // container, under the tag "bluetooth check".
        DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("bluetooth check");
        assertTrue(dialog.getDialog().isShowing());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button's request lists BLUETOOTH_SCAN first.
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void consoleGuidePagesAndTheirDotsFollowTheTapsAndTheLastPageStartsTheChecks() {
        ShadowChoreographer.setPaused(true);
        choose(1);
        CartridgeUpdateTargetListActivity guide = Robolectric.setupActivity(CartridgeUpdateTargetListActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        int pages = pager.getAdapter().getCount();

        tap(guide, pager, R.id.guide_right_tap_area);
        assertEquals(1, pager.getCurrentItem());
        // The selected dot follows the current page, both after a right tap and after a left tap
        // back to 0.
        assertEquals(1, widestDot(guide.findViewById(R.id.page_control)));
        tap(guide, pager, R.id.guide_left_tap_area);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, widestDot(guide.findViewById(R.id.page_control)));

        for (int i = 1; i < pages; i++) {
            tap(guide, pager, R.id.guide_right_tap_area);
        }
        assertEquals(pages - 1, pager.getCurrentItem());
        // Bluetooth is still off from setUp, so reaching the last page starts the enable request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(guide).getNextStartedActivity().getAction());
    }

    @Test
    public void theConsoleLinkOfTheCartridgeGuideSwitchesToTheConsoleGuide() {
        ShadowChoreographer.setPaused(true);
        choose(2);
        CartridgeUpdateTargetListActivity guide = Robolectric.setupActivity(CartridgeUpdateTargetListActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        int cartridgePages = pager.getAdapter().getCount();
        // Two right taps reach page 2 of the cartridge guide, the page whose text carries the
        // console link.
        tap(guide, pager, R.id.guide_right_tap_area);
        tap(guide, pager, R.id.guide_right_tap_area);

        // instantiateItem returns the fragment the adapter already holds for the current position,
        // so its view can be read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        TextView text = page.requireView().findViewById(R.id.guide_text_view);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // After the link is tapped, the adapter holds a guide with a different page count, and the
        // pager stays on page 2.
        assertNotEquals(cartridgePages, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
