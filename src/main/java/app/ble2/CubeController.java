package app.ble2;

import android.content.Context;

import g6.p0_2;

/**
 * Callers run init with a context before setting the scan callback, scanning or connecting.
 */
public interface CubeController {
    void init(final Context context);
    void startScan();
    void connect(final p0_2 device);
    void disconnect();
    void setScanCallback(ScanCallback scanCallback);
}
