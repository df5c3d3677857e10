/*
 * Binds the recorded developer update runs to list rows, one DeveloperUpdateInfo per row from the
 * list given to the constructor.
 */
package config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.developer.DeveloperUpdateInfo;

import io.toio.android.update.R;

import java.util.ArrayList;

/**
 * One row per recorded update: date, target, duration and outcome.
 */
public final class DeveloperModeItemAdapter extends ArrayAdapter<DeveloperUpdateInfo> {
    /**
     * The row layout, kept so that getView can inflate new rows.
     */
    private final int resource;

    public DeveloperModeItemAdapter(Context context, int resource, ArrayList<DeveloperUpdateInfo> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when there is one. Inflating with attachToRoot false leaves
        // attaching the row to the list view.
        View itemView = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        DeveloperUpdateInfo info = getItem(position);
        ((TextView) itemView.findViewById(R.id.dev_item_date)).setText(info.getDate());
        ((TextView) itemView.findViewById(R.id.dev_item_target)).setText(info.getTarget());
        ((TextView) itemView.findViewById(R.id.dev_item_time)).setText(info.getTime());
        TextView result = itemView.findViewById(R.id.dev_item_result);
        // The one boolean sets both the label and its background, so the two always agree.
        result.setText(info.getResult() ? "success" : "failed");
        result.setBackgroundResource(info.getResult() ? R.drawable.dev_success_button : R.drawable.dev_failed_button);
        return itemView;
    }
}
