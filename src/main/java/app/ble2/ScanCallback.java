/*
 * Receives scan outcomes: UpdatePresenter connects on onDeviceFound and shows a result on
 * onCubeFound.
 */
package app.ble2;

import com.polidea.rxandroidble2.RxBleDevice;

public interface ScanCallback {
        void onScanFinished();
        void onCubeFound(String battery, String version, String cubeBda);
        void onDeviceFound(RxBleDevice device);
    }
