/*
 * Callbacks through which a scan reports one matching device or its end.
 */
package dfu;

import com.polidea.rxandroidble2.RxBleDevice;

public interface DfuListener {
    void onDeviceFound(RxBleDevice scanDevice);

    void onScanFinished();
}
