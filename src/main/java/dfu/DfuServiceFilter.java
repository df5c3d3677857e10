package dfu;

import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

import scan.ScanResult;

import functional.UnaryFunction;

import runtime.FunctionBase;
import runtime.ParameterChecks;

/**
 * Accepts scan results that advertise the DFU service UUID.
 */
final class DfuServiceFilter extends FunctionBase implements UnaryFunction {
    public static final DfuServiceFilter INSTANCE = new DfuServiceFilter();

    DfuServiceFilter() {
        super(1);
    }

    public final Boolean matchesDfuService(ScanResult res) {
        ParameterChecks.checkNotNullParameter(res, "res");
        List uuids = res.getScanRecord().getServiceUuids();
        // A scan record with no service UUID list is rejected rather than failing. Matching needs
        // the exact full 128-bit UUID.
        return uuids == null ? false : uuids.contains(new ParcelUuid(UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb")));
    }

    @Override
    public Object invoke(Object scanResult) {
        return matchesDfuService((ScanResult) scanResult);
    }
}
