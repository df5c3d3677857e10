/*
 * Shows a fixed notification screen with the activity_check_sum_error layout and the notification
 * title, and adds the shared options menu whose settings entry opens InformationActivity.
 */
package io.toio.android.update.presentation.presenter.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.BaseActivity;

import io.toio.android.update.R;
import io.toio.android.update.presentation.presenter.information.InformationActivity;

public final class CheckSumErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_sum_error);

        setTitle(R.string.screen_title_notification);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the settings entry starts InformationActivity; any other item id falls through to
        // the return with no action.
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, InformationActivity.class);
            startActivity(intent);

        }

        // Every item, settings or not, is reported as handled, so the base class never processes a
        // menu selection here.
        return true;
    }
}
