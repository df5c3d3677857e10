/*
 * Fake cartridge scanner whose control methods do nothing. startScan reports one result straight
 * to the listener: an empty first argument, the name "macadder", version 99.9.9 and the DoUpdate
 * state.
 */
package app.mockupdate;

import android.content.Context;

import io.toio.android.update.domain.model.ToioVersion;

import app.cartridge.update.CartridgeScanner;
import app.cartridge.update.UpdateListener;
import app.update.UpdateState;

public final class MacAdderUpdater implements CartridgeScanner {
    private UpdateListener mListner;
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
        mListner = listner;
    }

    @Override
    public void release() {

    }

    @Override
    public void startScan(){
        // setListener must come first, as mListner is called without a null check.
        mListner.onResult("", "macadder", new ToioVersion(99,9,9), UpdateState.DoUpdate);
    }

    @Override
    public void startUpdate(String bda) {

    }

    @Override
    public void init(Context context) {

    }
}
