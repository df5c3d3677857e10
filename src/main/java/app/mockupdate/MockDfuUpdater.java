/*
 * Simulates a firmware update with local broadcasts instead of a device. startUpdate posts a
 * progress broadcast of 50 after 100 ms and an outcome broadcast after 3000 ms, both on the
 * calling thread's Looper. init must run first, because both tasks use mContext. The scanning
 * methods do nothing, and setListener discards its listener.
 */
package app.mockupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cartridge.update.CartridgeScanner;
import app.cartridge.update.UpdateListener;
import app.core.BuildFlavor;
import app.developer.DeveloperPreferences;
import logging.Logger;

public final class MockDfuUpdater implements CartridgeScanner {
    private Context mContext;
    private final int progressPercent = 50;

    @Override
    public void startUpdate(String bda){
        Logger.debug("mock update " + progressPercent + "%");
        // simulate dfu progress
        new Handler().postDelayed(() -> {
            Intent intent = new Intent("io.toio.android.romupdatetool.intents.ACTION_REGION_PROGRESS");
            intent.putExtra("io.toio.android.readUpdateFile.cartridge.ble.client.mugdfu.EXTRA_PROGRESS", progressPercent);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }, 100);

        // simulate success/error
        new Handler().postDelayed(() -> {
            Intent intent;

            // When the mock flavor's value is "production", the outcome is always done and the
            // developer preferences are not read.
            if ("production".equals(BuildFlavor.MOCK.getValue())){
                intent = new Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_DONE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                return;
            }

            DeveloperPreferences pref = new DeveloperPreferences(mContext);
            // The two checks are independent. With both preferences set, done and then error are
            // sent; with neither set, no outcome is broadcast.
            if (pref.isMockModeSuccess()) {
                intent = new Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_DONE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            if (pref.isMockModeFailed()) {
                intent = new Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_ERROR");
                // The error carries the fixed cause "mock" and empty operation type and
                // description.
                intent.putExtra("cause", "mock");
                intent.putExtra("operation_type", "");
                intent.putExtra("description", "");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }, 3000);
    }

    @Override
    public void cancelUpdate() {

    }

    @Override
    public boolean isScanning() {
        return false;
    }

    @Override
    public void stopScan() {

    }

    @Override
    public void setListener(UpdateListener listner) {
    }

    @Override
    public void release() {

    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void startScan() {

    }
}
