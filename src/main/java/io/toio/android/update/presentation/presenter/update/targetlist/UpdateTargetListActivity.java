package io.toio.android.update.presentation.presenter.update.targetlist;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;
import app.update.UpdateCallback;
import app.update.UpdateState;

import io.toio.android.update.R;
import io.toio.android.update.domain.model.ToioType;

/**
 * Hosts TargetListFragment for the cube and forwards the location-settings result to it.
 */
public final class UpdateTargetListActivity extends BaseActivity implements TargetListFragment.CartridgeUpdateListener {

    /**
     * The fragment waiting for the location-settings result.
     */
    private UpdateCallback locationSettingResult;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 5555 with RESULT_OK resumes the checks.
        if (requestCode == 5555 && resultCode == RESULT_OK) {
            UpdateCallback updateCallback = locationSettingResult;
            if (updateCallback != null) {
                updateCallback.onLocationSettingsResolved();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.screen_title_update);
        // The mock status that NotificationsActivity puts in the intent becomes the fragment's
        // argument; it is null unless the mock flavor put one.
        UpdateState mockStatus = (UpdateState) getIntent().getSerializableExtra(TargetListFragment.Companion.getCubeMockExtra());
        TargetListFragment fragment = TargetListFragment.Companion.newInstance(ToioType.CORE_CUBE, mockStatus);
        locationSettingResult = fragment;
        replaceFragment(fragment, R.id.container);
    }

    @Override
    protected void onDestroy() {
        this.locationSettingResult = null;
        super.onDestroy();
    }
}
