/*
 * UpdatePresenter drives this interface: it calls init with a Context, sets the scan callback,
 * then starts scanning.
 */
package app.ble2;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleDevice;

public interface CubeController {
    void init(final Context context);
    void startScan();
    void connect(final RxBleDevice device);
    void disconnect();
    void setScanCallback(ScanCallback scanCallback);
}
