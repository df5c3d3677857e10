/*
 * Fills a row layout from each FirmwareUpdateInfo and reuses recycled rows. The ListView's
 * item-click listener is then the one place where taps on the update button arrive.
 */
package notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.toio.android.update.R;
import io.toio.android.update.domain.model.FirmwareUpdateInfo;

import java.util.List;

/**
 * One row per shipped firmware. A tap on the row's update button is reported to the ListView as
 * an item click whose view is the button.
 */
public final class NotificationsAdapter extends ArrayAdapter<FirmwareUpdateInfo> {
    /**
     * Layout id kept from the constructor, which getView inflates for rows that have no recycled
     * view.
     */
    private final int resource;
    private final LayoutInflater inflater;

    public NotificationsAdapter(Context context, int resource, List<FirmwareUpdateInfo> items) {
        super(context, resource, items);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the ListView add the row itself. A recycled row
        // keeps its old content, so every field below is set again.
        View itemView = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        FirmwareUpdateInfo item = getItem(position);
        ((ImageView) itemView.findViewById(R.id.notification_image)).setImageResource(item.getResourceId());
        ((TextView) itemView.findViewById(R.id.notification_name)).setText(item.getName());
        ((TextView) itemView.findViewById(R.id.notification_date)).setText(item.getDate());
        ((TextView) itemView.findViewById(R.id.notification_version)).setText(item.getVersion().toVersionString());
        ((TextView) itemView.findViewById(R.id.notification_message)).setText(item.getMessage());
        // The listener is set anew on each bind, so a recycled row reports its current position.
        // The parent must be a ListView, or the tap throws a ClassCastException.
        itemView.findViewById(R.id.update_start_button).setOnClickListener(
                button -> ((ListView) parent).performItemClick(button, position, getItemId(position)));
        return itemView;
    }
}
