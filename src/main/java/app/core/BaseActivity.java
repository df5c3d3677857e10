package app.core;

import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import config.LogSettings;

import io.toio.android.update.presentation.presenter.dev.DevelopModeSettingActivity;

import r9.l_2;

/**
 * Shake handling opens the develop-mode settings screen at most once per resume.
 */
public abstract class BaseActivity extends AppCompatActivity implements t6.a_2.a_3 {
    private final long shakeDelayMs = 100L;

    /**
     * Setting the flag makes later s() calls return early until onPause or onResume clears it.
     */
    private static final void enableShakeDetection() {
        LogSettings.INSTANCE.setEnabled(true);
    }

    public final void replaceFragment(Fragment fragment, int viewId) {
        l_2.f(fragment, "fragment");
        FragmentTransaction transaction = c0().o();
        l_2.e(transaction, "beginTransaction(...)");
        // The fragment is tagged with its simple class name.
        transaction.p(viewId, fragment, fragment.getClass().getSimpleName());
        transaction.h();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        l_2.f(item, "item");
        switch(item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            // The home/up button behaves exactly like back.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogSettings setting = LogSettings.INSTANCE;
        db.a_2.a("shake onPause " + setting.isEnabled());

        setting.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogSettings setting = LogSettings.INSTANCE;
        db.a_2.a("shake onResume " + setting.isEnabled());
        // Clears the flag, so the next shake may open the settings screen again.
        setting.setEnabled(false);

        ShakeDetector.INSTANCE.enable();
    }

    @Override
    public void s() {
        if (LogSettings.INSTANCE.isEnabled()) {
            db.a_2.a("shake true");
            return;
        }

        // The no-argument Handler uses the current thread's Looper, so s() must run on a Looper
        // thread.
        Handler handler = new Handler();
        // The flag is set 100 ms after the screen launch, not before it.
        handler.postDelayed(() -> {
            enableShakeDetection();
        }, shakeDelayMs);

        Intent intent = new Intent(this, DevelopModeSettingActivity.class);
        startActivity(intent);
    }
}
