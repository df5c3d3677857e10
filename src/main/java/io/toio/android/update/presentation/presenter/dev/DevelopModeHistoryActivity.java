/*
 * Lists the stored update history. onCreate loads the DeveloperUpdateInfo list from
 * DeveloperPreferences into a DeveloperModeItemAdapter with one list_dev_mode_item row per entry.
 * Tapping a row opens DevelopModeHistoryDetailActivity and passes the row position as the "count"
 * extra.
 */
package io.toio.android.update.presentation.presenter.dev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import config.DeveloperModeItemAdapter;

import app.developer.DeveloperPreferences;
import app.developer.DeveloperUpdateInfo;

import io.toio.android.update.R;

import java.util.ArrayList;

public final class DevelopModeHistoryActivity  extends AppCompatActivity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_history);
        DeveloperPreferences preferences = new DeveloperPreferences(this);
        ArrayList<DeveloperUpdateInfo> lst_infos = preferences.getUpdateInfos();
        DeveloperModeItemAdapter adp = new DeveloperModeItemAdapter(this, R.layout.list_dev_mode_item, lst_infos);
        ListView list = (ListView) findViewById(R.id.show_dev_history_list);
        list.setAdapter(adp);
        ListView log_list = (ListView) findViewById(R.id.show_dev_history_list);
        // Registering this activity as the listener sends taps on the list to onItemClick below.
        log_list.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        Intent intent = new Intent(this, DevelopModeHistoryDetailActivity.class);
        // The detail screen reloads the lists from preferences and indexes them by this position.
        // It therefore shows the tapped entry only if the stored order has not changed between the
        // two screens.
        intent.putExtra("count", position);
        startActivity(intent);
    }
}
