/*
 * Scan filter that accepts a result only when its advertised service UUID list is present and
 * contains either of two fixed UUIDs.
 */
package app.ble2;

import android.os.ParcelUuid;

import java.util.UUID;

import com.polidea.rxandroidble2.scan.ScanResult;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class BatteryServiceFilter extends Lambda implements Function1 {
    public static final BatteryServiceFilter INSTANCE = new BatteryServiceFilter();

    public final Boolean match(ScanResult res) {
        // The null check short-circuits, so a record without a service UUID list gives false
        // instead of being searched.
        return res.getScanRecord()
                .getServiceUuids() != null && (res.getScanRecord().getServiceUuids()
                .contains(new ParcelUuid(UUID.fromString("10B20100-5B3B-4571-9508-CF3EFCD7BBAE"))) ||
                res.getScanRecord().getServiceUuids()
                        .contains(new ParcelUuid(UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb"))));
    }

    BatteryServiceFilter() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        return match((ScanResult) o);
    }
}
