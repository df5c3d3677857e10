/*
 * Hosts the update target list. onCreate reads the device type from DeviceTypeProvider's firmware,
 * builds a CartridgeTargetListFragment and places it in the container. The same fragment is stored
 * as the ActionCallback that receives successful location-setting results. onGuideRequested swaps
 * in a new console fragment and rebinds the callback, and onDestroy clears it.
 */
package io.toio.android.update.presentation.presenter.update.cartridgetargetlist;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import update.ActionCallback;

import app.core.BaseActivity;
import app.core.BuildFlavor;

import device.DeviceTypeProvider;

import io.toio.android.update.BuildConfig;
import io.toio.android.update.R;
import io.toio.android.update.domain.model.ToioType;

import app.update.UpdateState;

public final class CartridgeUpdateTargetListActivity extends BaseActivity implements CartridgeTargetListFragment.OnFragmentChangeCartridgeUpdateListener {

    private ActionCallback locationSettingResult;

    /**
     * Whatever callback is set here is the one that onActivityResult notifies later.
     */
    public final void setLocationSettingResult(@NonNull ActionCallback actionCallback) {
        locationSettingResult = actionCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5555 with RESULT_OK reaches the callback; a cancelled or unrelated
        // result does nothing.
        if (requestCode == 5555 && resultCode == RESULT_OK) {
            ActionCallback actionCallback = locationSettingResult;
            if (actionCallback != null) {
                actionCallback.onDone();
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
        } else {
            new IllegalAccessException("Toolbar cannot be null");
        }
        setTitle(R.string.screen_title_update);
        // The type comes from the current firmware, so a console or a cartridge device opens its
        // own list.
        ToioType toioType = new DeviceTypeProvider().getFirmware().getType();
        // The mock status passed in the intent is only read in the mock build flavor
        UpdateState updateState = BuildConfig.FLAVOR.equals(BuildFlavor.MOCK.getValue())
                ? (UpdateState) getIntent().getSerializableExtra("CONSOLE_MOCK_STATUS") : null;
        CartridgeTargetListFragment fragment = CartridgeTargetListFragment.Companion.newInstance(toioType, updateState);
        // The callback has to follow the fragment shown in the container, so it is bound each time
        // a fragment is placed.
        setLocationSettingResult(fragment);
        replaceFragment(fragment, R.id.container);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the activity no longer holds the fragment once it is
        // destroyed.
        this.locationSettingResult = null;
        super.onDestroy();
    }

    @Override
    public void onGuideRequested() {
        // Always opens the console list with no mock state, whatever the current device type is.
        CartridgeTargetListFragment fragment = CartridgeTargetListFragment.Companion.newInstance(ToioType.CONSOLE, null);
        setLocationSettingResult(fragment);
        replaceFragment(fragment, R.id.container);
    }
}
