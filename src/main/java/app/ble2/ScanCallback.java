package app.ble2;

import g6.p0_2;

/**
 * The presenter's handler needs onDeviceFound before onCubeFound, which reads the stored device.
 */
public interface ScanCallback {
        void onScanFinished();
        void onCubeFound(String scanData, String version, String mCubeBda);
        void onDeviceFound(p0_2 device);
    }
