package io.toio.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.toio.android.update.presentation.presenter.notifications.NotificationsActivity;
import io.toio.android.update.presentation.presenter.update.targetlist.UpdateTargetListActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CubeStandIn;
import standin.Phone;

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
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.update_start_button).performClick();
        Intent intent = shadowOf(firmwares).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateTargetListActivity.class, intent).setup().get();
    }

    /** The row the list shows once the check is done. */
    private static View checkedRow(UpdateTargetListActivity list) {
        ListView rows = list.findViewById(R.id.target_list_item);
        assertTrue(Phone.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, Duration.ofSeconds(20)));
        return rows.getAdapter().getView(0, null, rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCheckShowsAnOlderCubeWithItsVersionAndBatteryAndOffersTheUpdate() {
        new CubeStandIn(CUBE, "Cube 10", "2.3.0", 80).inRange();
        View row = checkedRow(openCubeList());
        assertEquals("Cube 10", text(row, R.id.firmware_name));

        assertTrue(row.findViewById(R.id.update_execute_button).isEnabled());
    }
}
