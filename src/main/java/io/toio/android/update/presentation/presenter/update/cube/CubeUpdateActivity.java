/*
 * Drives one cube update and keeps the shown result right across pauses and recreation. onCreate
 * starts an UpdateTimer and picks the first screen from one of three sources: a mock extra, the
 * saved bundle, or the cube state passed by the target list. Results arrive through onPrepared,
 * onUpdateSucceeded and onUpdateFailed, and each one records its outcome in fields before swapping
 * fragments. While the activity is paused, a result is only recorded and, for success or failure,
 * announced by a foreground notification service; the swap is left to onResume. Back and up
 * navigation write an UpdateResult to the repository before leaving.
 */
package io.toio.android.update.presentation.presenter.update.cube;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.core.BaseActivity;
import app.core.BuildFlavor;
import app.developer.DeveloperPreferences;
import app.update.analytics.UpdateTimer;

import io.toio.android.update.R;
import io.toio.android.update.ToioApplication;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.presentation.presenter.notifications.NotificationsActivity;
import io.toio.android.update.presentation.presenter.service.UpdateResultNotificationService;
import io.toio.android.update.presentation.presenter.update.targetlist.TargetListFragment;

import kotlin.jvm.internal.Intrinsics;

import app.ui.DfuCallback;

import update.check.SettingsStore;
import update.check.UpdateResult;

import app.update.UpdateState;

import error.CubeErrorFragment;

import update.cube.CubePrepareFragment;

import success.CubeSuccessFragment;

import java.io.Serializable;

/**
 * Hosts one cube update and swaps the fragment in R.id.container between the prepare, update,
 * success and error screens. As the DfuCallback, onUpdateSucceeded leads to the success screen and onUpdateFailed
 * leads to the error screen.
 */
public final class CubeUpdateActivity extends BaseActivity implements DfuCallback {
    /**
     * Bundle keys for the two outcome flags, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private final String successKey;
    private final String errorKey;
    /**
     * Started in onCreate; success calls complete on it and failure calls stop.
     */
    private UpdateTimer updateTimer;
    /**
     * Outcome flags set by the result callbacks and never cleared in this class; onResume replays
     * them, checking error before success.
     */
    private boolean hasError;
    private boolean hasSuccess;
    /**
     * True between onPause and onResume. While it is set, screen swaps are deferred and results
     * also post a notification.
     */
    private boolean isPaused;
    /**
     * Address from an onPrepared that arrived while paused; onResume uses it and then clears it.
     */
    private String pausedBda;
    /**
     * Last bundle passed to onSaveInstanceState, or null until the first save.
     */
    private Bundle savedState;

    public CubeUpdateActivity() {
        this.successKey = "IS_SUCCESS";
        this.errorKey = "IS_ERROR";
    }

    /**
     * Does nothing unless paused. While paused it starts UpdateResultNotificationService with the
     * given id, which is 300 from onUpdateSucceeded and 400 from onUpdateFailed.
     */
    private final void showNotification(int id) {
        if (this.isPaused) {
            Intent intent = new Intent(this, UpdateResultNotificationService.class);
            intent.putExtra("io.toio.android.update.domain.usecase.notification.EXTRA_NOTIFICATION_ID", id);
            this.startForegroundService(intent);
        }
    }

    @Override
    public void onPrepared(String bda) {
        Intrinsics.checkParameterIsNotNull(bda, "bda");
        // While paused the swap is skipped and the address kept, so onResume shows this screen.
        if (this.isPaused) {
            this.pausedBda = bda;
            return;
        }
        this.replaceFragment(CubeUpdateFragment.Companion.newInstance(bda), R.id.container);
    }

    @Override
    public void onUpdateFailed() {
        UpdateTimer updateTimer = this.updateTimer;
        if (updateTimer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDevUpdateTime");
            updateTimer = null;
        }
        updateTimer.stop();
        this.showNotification(400);
        // Flags are set before the pause check so onResume can replay the result. For example, a
        // failure while paused posts notification 400 and leaves the screen unchanged, and the
        // next onResume shows CubeErrorFragment.
        this.hasError = true;
        Bundle bundle = this.savedState;
        if (bundle != null) {
            bundle.putBoolean(this.errorKey, true);
        }
        if (this.isPaused) {
            return;
        }
        this.replaceFragment(CubeErrorFragment.Companion.newInstance(ToioType.CORE_CUBE), R.id.container);
    }

    /**
     * On a success or error screen, back does not pop the activity: it records NotUpdate and opens
     * NotificationsActivity with NEW_TASK and CLEAR_TOP. On any other screen it records Updated
     * and falls back to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if(f != null && (f instanceof CubeSuccessFragment || f instanceof CubeErrorFragment)) {
            ToioApplication.Companion.getToioRepository().setUpdateResult(UpdateResult.NotUpdate);
            Intent intent = new Intent(this, NotificationsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            return;
        }
        ToioApplication.Companion.getToioRepository().setUpdateResult(UpdateResult.Updated);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SettingsStore().attach(this);
        String productName = this.getString(R.string.product_cube);
        Intrinsics.checkNotNullExpressionValue(productName, "getString(...)");
        // Created before any fragment exists, because onUpdateFailed and onUpdateSucceeded throw if the timer is
        // unset.
        this.updateTimer = new UpdateTimer(productName);
        this.updateTimer.setPreference(new DeveloperPreferences(this));
        this.updateTimer.start();
        this.setContentView(R.layout.container);
        ActionBar actionbar = this.getSupportActionBar();
        if (actionbar == null) {
            new IllegalAccessException("Toolbar cannot be null");
        } else {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }

        Intent intent = this.getIntent();
        String bda = intent.getStringExtra(TargetListFragment.Companion.getCubeBdaExtra());
        Serializable cubeState = this.getIntent().getSerializableExtra(TargetListFragment.Companion.getCubeStatusExtra());
        // Keeps the display on for as long as this activity's window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setTitle(R.string.screen_title_update);
        // The mock path runs only when the MOCK flavor's value equals "production"; it takes the
        // screen from the mock extra instead of the normal flow.
        if(Intrinsics.areEqual("production", BuildFlavor.MOCK.getValue())) {
            String cubeApiResult = this.getIntent().getStringExtra(TargetListFragment.Companion.getCubeMockExtra());
            Bundle args = new Bundle();
            args.putString(TargetListFragment.Companion.getCubeMockExtra(), cubeApiResult);
            CubePrepareFragment.Companion prepare = CubePrepareFragment.Companion;
            args.putString(prepare.getBdaKey(), bda);
            // Throws if the address extra is missing, before any fragment is built.
            Intrinsics.checkNotNull(bda);
            Fragment cubeUpdate = prepare.newInstance(bda);
            cubeUpdate.setArguments(args);
            // Only "success", "prepare" or "error" match exactly, and any other non-null text
            // shows no fragment. For every non-null value onCreate returns here, skipping the
            // saved-state and cube-state branches. A null mock extra falls through to the normal
            // path.
            if(cubeApiResult != null) {
                switch(cubeApiResult.hashCode()) {
                    case -1867169789: {
                        if(cubeApiResult.equals("success")) {
                            this.onUpdateSucceeded();
                        }
                        break;
                    }
                    case -318370553: {
                        if(cubeApiResult.equals("prepare")) {
                            this.replaceFragment(cubeUpdate, R.id.container);
                        }
                        break;
                    }
                    case 96784904: {
                        if(cubeApiResult.equals("error")) {
                            this.onUpdateFailed();
                        }
                        break;
                    }
                }
                return;
            }
        }

        // On recreation the saved flags pick the screen: success, else error. With neither, a
        // restored update screen stays, as the transfer goes on in its service, while any other
        // screen gives error, as the prepare step ends at a pause. isPaused is still false here, so
        // no notification is posted.
        if(savedInstanceState != null) {
            boolean isSuccess = savedInstanceState.getBoolean(this.successKey);
            if(isSuccess) {
                this.onUpdateSucceeded();
            }
            else if(savedInstanceState.getBoolean(this.errorKey)
                    || !(this.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CubeUpdateFragment)) {
                this.onUpdateFailed();
            }
        }
        else if(cubeState == UpdateState.Dfu) {
            CubeUpdateFragment.Companion updateFactory = CubeUpdateFragment.Companion;
            Intrinsics.checkNotNull(bda);
            this.replaceFragment(updateFactory.newInstance(bda), R.id.container);
            return;
        }
        else {
            CubePrepareFragment.Companion prepareFactory = CubePrepareFragment.Companion;
            Intrinsics.checkNotNull(bda);
            this.replaceFragment(prepareFactory.newInstance(bda), R.id.container);
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Up mirrors onBackPressed, except that on other screens it finishes the activity
        // directly.
        if (item.getItemId() == android.R.id.home) {
            Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.container);
            if(f != null && (f instanceof CubeSuccessFragment || f instanceof CubeErrorFragment)) {
                ToioApplication.Companion.getToioRepository().setUpdateResult(UpdateResult.NotUpdate);
                Intent intent = new Intent(this, NotificationsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                return true;
            }
            ToioApplication.Companion.getToioRepository().setUpdateResult(UpdateResult.Updated);
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that results arriving from now on swap screens at once.
        this.isPaused = false;
        // Replays in priority order: error, then success, then a deferred update screen. Because
        // the flags stay set, each later resume replaces the result screen again with a new
        // fragment.
        if(this.hasError) {
            this.replaceFragment(CubeErrorFragment.Companion.newInstance(ToioType.CORE_CUBE), R.id.container);
            return;
        }
        if(this.hasSuccess) {
            this.replaceFragment(CubeSuccessFragment.Companion.newInstance(ToioType.CORE_CUBE), R.id.container);
            return;
        }
        if(this.pausedBda != null) {
            this.replaceFragment(CubeUpdateFragment.Companion.newInstance(this.pausedBda), R.id.container);
            // Cleared so a deferred onPrepared creates the update screen only once.
            this.pausedBda = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        // Kept so a result arriving after this call can still set its flag in the same bundle
        // (see onUpdateSucceeded and onUpdateFailed).
        this.savedState = outState;
        // onCreate reads these back on recreation, and success wins if both are true.
        outState.putBoolean(this.successKey, this.hasSuccess);
        outState.putBoolean(this.errorKey, this.hasError);
    }

    @Override
    public void onUpdateSucceeded() {
        UpdateTimer updateTimer = this.updateTimer;
        if (updateTimer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDevUpdateTime");
            updateTimer = null;
        }
        updateTimer.complete();
        this.showNotification(300);
        // Same order as onUpdateFailed: flag and bundle first, then the swap unless paused. When
        // onCreate calls this on recreation, isPaused is false and savedState is null, so the swap
        // happens at once.
        this.hasSuccess = true;
        Bundle bundle = this.savedState;
        if (bundle != null) {
            bundle.putBoolean(this.successKey, true);
        }
        if (this.isPaused) {
            return;
        }
        this.replaceFragment(CubeSuccessFragment.Companion.newInstance(ToioType.CORE_CUBE), R.id.container);
    }
}
