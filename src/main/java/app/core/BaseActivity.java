/*
 * Base screen with fragment replacement, toolbar home-as-back handling, and a shake gesture that
 * opens the developer settings screen. The LogSettings enabled flag serves as the shake gate.
 * onShake opens the settings screen only while the flag is false and sets it 100 ms later. onPause
 * and onResume both clear the flag, and onResume also re-enables the ShakeDetector.
 */
package app.core;

import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import config.LogSettings;

import shake.ShakeDetector.ShakeListener;

import io.toio.android.update.presentation.presenter.dev.DevelopModeSettingActivity;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity implements ShakeListener {
    /**
     * Delay in milliseconds between starting the settings screen and closing the shake gate.
     */
    private final long shakeDelayMs = 100L;

    /**
     * Setting the flag makes later onShake() calls return early until onPause or onResume clears it.
     */
    private static final void ignoreFurtherShakes() {
        LogSettings.INSTANCE.setEnabled(true);
    }

    public final void replaceFragment(Fragment fragment, int viewId) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");
        // The fragment is tagged with its simple class name, so a later lookup by that tag finds
        // the most recent fragment of that class.
        transaction.replace(viewId, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Only the home/up item is handled, by going back; every other id goes to the superclass.
        switch(item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogSettings setting = LogSettings.INSTANCE;
        Timber.d("shake onPause " + setting.isEnabled());

        setting.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogSettings setting = LogSettings.INSTANCE;
        Timber.d("shake onResume " + setting.isEnabled());
        // Clearing the flag on every resume reopens the gate, so returning to any screen allows
        // one more shake to open the settings screen.
        setting.setEnabled(false);

        ShakeDetector.INSTANCE.enable();
    }

    @Override
    public void onShake() {
        // The gate closes only after the delay. For example, two shakes 50 ms apart both find the
        // flag false, and each starts the settings activity.
        if (LogSettings.INSTANCE.isEnabled()) {
            Timber.d("shake true");
            return;
        }

        // The no-argument Handler uses the current thread's Looper, so onShake() must run on a Looper
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            ignoreFurtherShakes();
        }, shakeDelayMs);

        Intent intent = new Intent(this, DevelopModeSettingActivity.class);
        startActivity(intent);
    }
}
