package dfu;

import ble.ScanDevice;

/**
 * DfuUpdater calls onDeviceFound on a match and onScanFinished after a scan error.
 */
public interface DfuListener {
    void onDeviceFound(ScanDevice scanDevice);

    void onScanFinished();
}
