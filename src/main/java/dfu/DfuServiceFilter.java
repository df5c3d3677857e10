/*
 * Scan-result predicate in Kotlin Function1 form, shared as the single INSTANCE so it can be
 * passed wherever a one-argument Function1 is expected.
 */
package dfu;

import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

import com.polidea.rxandroidble2.scan.ScanResult;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

/**
 * Accepts scan results that advertise the DFU service UUID.
 */
final class DfuServiceFilter extends Lambda implements Function1 {
    public static final DfuServiceFilter INSTANCE = new DfuServiceFilter();

    DfuServiceFilter() {
        super(1);
    }

    public final Boolean matchesDfuService(ScanResult res) {
        Intrinsics.checkNotNullParameter(res, "res");
        List uuids = res.getScanRecord().getServiceUuids();
        // A scan record with no service list counts as no match instead of failing; the ParcelUuid
        // is built on each call and compared by equality.
        return uuids == null ? false : uuids.contains(new ParcelUuid(UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb")));
    }

    @Override
    public Object invoke(Object scanResult) {
        return matchesDfuService((ScanResult) scanResult);
    }
}
