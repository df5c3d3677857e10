/*
 * Shows one update history entry, picked by the "count" extra. It reloads both the update infos
 * and the update results from DeveloperPreferences and reads the same index in each, so the two
 * lists must stay aligned entry by entry. The info entry supplies the status, date, target and
 * time. The result entry's toio type decides which stored success or failure record fills the
 * detail text.
 */
package io.toio.android.update.presentation.presenter.dev;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.developer.DeveloperPreferences;
import app.developer.DeveloperUpdateInfo;
import app.developer.DeveloperUpdateResult;

import io.toio.android.update.R;

import java.util.ArrayList;

public final class DevelopModeHistoryDetailActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_update_history_detail);
        Intent intent = getIntent();
        // A missing extra defaults to 0, which shows the first entry. An index past the end of
        // either list makes get throw.
        int count = intent.getIntExtra("count", 0);
        DeveloperPreferences preferences = new DeveloperPreferences(this);
        ArrayList<DeveloperUpdateInfo> lst_infos = preferences.getUpdateInfos();
        // A true result gives the "success" label on the success background, and false gives
        // "failed" on the failed background.
        if (lst_infos.get(count).getResult() == true) {
            ((TextView) findViewById(R.id.dev_history_detail_status)).setText("success");
            ((TextView) findViewById(R.id.dev_history_detail_status)).setBackgroundResource(R.drawable.dev_success_button);
        } else {
            ((TextView) findViewById(R.id.dev_history_detail_status)).setText("failed");
            ((TextView) findViewById(R.id.dev_history_detail_status)).setBackgroundResource(R.drawable.dev_failed_button);
        }
        ((TextView) findViewById(R.id.dev_history_detail_date)).setText(lst_infos.get(count).getDate());
        ((TextView) findViewById(R.id.dev_history_detail_target)).setText(lst_infos.get(count).getTarget());
        ((TextView) findViewById(R.id.dev_history_detail_time)).setText(lst_infos.get(count).getTime());
        // This list is read separately from lst_infos, and index count must refer to the same
        // update in both.
        ArrayList<DeveloperUpdateResult> lst_results = preferences.getUpdateResults();
        // A switch on an enum throws NullPointerException if getToioType returns null.
        switch (lst_results.get(count).getToioType()) {
            case CORE_CUBE:
                // The success flag comes from the info list, while the text comes from the result
                // list at the same index. For CORE_CUBE the cube success or failure record is
                // shown.
                if (lst_infos.get(count).getResult() == true) {
                    ((TextView) findViewById(R.id.dev_atalytics_detail)).setText(
                            lst_results.get(count).getCubeSuccess().toTextString()
                    );
                } else {
                    ((TextView) findViewById(R.id.dev_atalytics_detail)).setText(
                            lst_results.get(count).getCubeFailure().toTextString()
                    );
                }
                break;
            // CONSOLE shows the cartridge records, exactly as the CARTRIDGE case below does.
            case CONSOLE:
                if (lst_infos.get(count).getResult() == true) {
                    ((TextView) findViewById(R.id.dev_atalytics_detail)).setText(
                            lst_results.get(count).getCartridgeSuccess().toTextString()
                    );
                } else {
                    ((TextView) findViewById(R.id.dev_atalytics_detail)).setText(
                            lst_results.get(count).getCartridgeFailure().toTextString()
                    );
                }
                break;
            case CARTRIDGE:
                if (lst_infos.get(count).getResult() == true) {
                    ((TextView) findViewById(R.id.dev_atalytics_detail)).setText(
                            lst_results.get(count).getCartridgeSuccess().toTextString()
                    );
                } else {
                    ((TextView) findViewById(R.id.dev_atalytics_detail)).setText(
                            lst_results.get(count).getCartridgeFailure().toTextString()
                    );
                }
                break;
            // Any other type leaves the detail text as the layout defines it.
            default:
                break;
        }
    }
}
