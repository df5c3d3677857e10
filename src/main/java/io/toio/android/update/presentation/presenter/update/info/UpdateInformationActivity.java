/*
 * Hosts UpdateInfoFragment for the firmware held in the app repository. As the fragment's
 * UpdateTargetListener, it opens the target list that matches the type it is given: cube updates
 * go to UpdateTargetListActivity, and every other type goes to the cartridge target list.
 */
package io.toio.android.update.presentation.presenter.update.info;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import app.core.BaseActivity;
import app.core.BuildFlavor;
import app.update.UpdateState;

import device.DeviceTypeProvider;

import io.toio.android.update.R;
import io.toio.android.update.domain.model.ToioType;
import io.toio.android.update.presentation.presenter.update.cartridgetargetlist.CartridgeUpdateTargetListActivity;
import io.toio.android.update.presentation.presenter.update.targetlist.TargetListFragment;
import io.toio.android.update.presentation.presenter.update.targetlist.UpdateTargetListActivity;

import listener.UpdateTargetListener;

/**
 * Hosts the details of the chosen firmware; its update button opens the target list of the
 * firmware's type, as the firmware list does.
 */
public final class UpdateInformationActivity extends BaseActivity implements UpdateTargetListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.screen_title_notification);
        // The fragment is built from the repository's current firmware when the activity is
        // created.
        replaceFragment(UpdateInfoFragment.Factory.newInstance(new DeviceTypeProvider().getFirmware()), R.id.container);
    }

    @Override
    public void onUpdateTarget(ToioType type) {
        Intent intent;
        // Only CORE_CUBE reaches the cube list; CONSOLE and every other type take the cartridge
        // branch.
        if (type == ToioType.CORE_CUBE) {
            intent = new Intent(this, UpdateTargetListActivity.class);
            // The mock status is added only when BuildFlavor.MOCK's value equals "production".
            // Otherwise the intent carries no extra, and UpdateTargetListActivity then reads a
            // null status.
            if ("production".equals(BuildFlavor.MOCK.getValue())) {
                intent.putExtra(TargetListFragment.Companion.getCubeMockExtra(), UpdateState.DoUpdate);
            }
        } else {
            intent = new Intent(this, CartridgeUpdateTargetListActivity.class);
            if ("production".equals(BuildFlavor.MOCK.getValue())) {
                // The cartridge list's mock status goes under this literal key, not under a
                // companion constant as on the cube branch.
                intent.putExtra("CONSOLE_MOCK_STATUS", UpdateState.DoUpdate);
            }
        }
        startActivity(intent);
    }
}
