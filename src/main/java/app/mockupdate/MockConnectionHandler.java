/*
 * Fake cube controller. startScan reports a single MockCubeDevice, and connect ignores its device
 * and reports a found cube with fixed values chosen by a developer preference.
 */
package app.mockupdate;

import android.content.Context;

import app.ble2.CubeController;
import app.ble2.ScanCallback;
import app.developer.DeveloperPreferences;
import com.polidea.rxandroidble2.RxBleDevice;

public final class MockConnectionHandler implements CubeController {
    private Context mContext;
    private ScanCallback mListener;

    @Override
    public void connect(RxBleDevice device) {
        // With the cube-battery developer option on, the first value is "10" instead of "100".
        // init and setScanCallback must both run first, since mContext and mListener are used
        // unchecked.
        if (new DeveloperPreferences(mContext).isCubeBatteryEnabled()) {
            mListener.onCubeFound("10", "2." + "0","aaa");
        } else {
            mListener.onCubeFound("100", "2." + "0","aaa");
        }
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void setScanCallback(ScanCallback listener) {
        mListener = listener;
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void startScan(){
        mListener.onDeviceFound(new MockCubeDevice());
    }
}
