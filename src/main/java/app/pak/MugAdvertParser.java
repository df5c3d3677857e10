/*
 * Inspects advertisement bytes. findServiceData walks the length/type structures and returns the
 * first payload of the configured type, and each public check reads that payload as a 16-byte
 * service identifier followed by a 5-byte product id. hasValidUuid, matchesProduct and
 * isTargetProduct repeat the same lookup, length check and identifier check, logging each failure,
 * before comparing product ids. getProductIdHex formats the product id without checking the
 * identifier. No state changes after construction, so the calls can come in any order.
 */
package app.pak;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import app.dfu2.DfuClient;
import timber.log.Timber;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MugAdvertParser {
    /**
     * Structure type that every check searches for; the shown code only reads it.
     */
    private byte serviceDataType = 33;

    /**
     * True only for 26 bytes of service data whose first 16 equal DfuClient.SERVICE_UUID_BYTES.
     */
    public final boolean hasValidUuid(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        byte[] serviceData = findServiceData(this.serviceDataType, data);
        if (serviceData == null) {
            Timber.e("serviceData not found");
            return false;
        }
        byte[] uuid = new byte[16];
        // Exactly 26 bytes: 16 of identifier, 5 of product id at offsets 16 to 20, and 5 more that
        // no check reads.
        if (serviceData.length != 26) {
            Timber.e("serviceData not ADV_SERVICE_DATA_BYTES + 16");
            return false;
        }
        System.arraycopy(serviceData, 0, uuid, 0, 16);
        if (!Arrays.equals(uuid, DfuClient.SERVICE_UUID_BYTES)) {
            Timber.e("UUID: %02x %02x %02x %02x %02x ... %02x %02x %02x %02x", uuid[0], uuid[1], uuid[2], uuid[3], uuid[4], uuid[12], uuid[13], uuid[14], uuid[15]);
            return false;
        }
        return true;
    }

    /**
     * Passes when the product id equals packageProductId, or when all five id bytes are zero; both
     * cases log and return true.
     */
    public final boolean matchesProduct(byte[] data, byte[] packageProductId) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(packageProductId, "packageProductId");
        byte[] serviceData = findServiceData(this.serviceDataType, data);
        if (serviceData == null) {
            Timber.e("serviceData not found");
            return false;
        }
        byte[] uuid = new byte[16];
        if (serviceData.length != 26) {
            Timber.e("serviceData not ADV_SERVICE_DATA_BYTES + 16");
            return false;
        }
        System.arraycopy(serviceData, 0, uuid, 0, 16);
        if (!Arrays.equals(uuid, DfuClient.SERVICE_UUID_BYTES)) {
            Timber.e("UUID: %02x %02x %02x %02x %02x ... %02x %02x %02x %02x", uuid[0], uuid[1], uuid[2], uuid[3], uuid[4], uuid[12], uuid[13], uuid[14], uuid[15]);
            return false;
        }
        byte[] pid = new byte[5];
        System.arraycopy(serviceData, 16, pid, 0, 5);
        if (Arrays.equals(pid, packageProductId)) {
            Timber.i("found target");
            Timber.i("product %02x %02x %02x %02x %02x", pid[0], pid[1], pid[2], pid[3], pid[4]);
            return true;
        } else if (pid[0] == 0 && pid[1] == 0 && pid[2] == 0 && pid[3] == 0 && pid[4] == 0) {
            Timber.i("found mug with corrupt system info area");
            return true;
        } else {
            Timber.e("product %02x %02x %02x %02x %02x", pid[0], pid[1], pid[2], pid[3], pid[4]);
            return false;
        }
    }

    /**
     * Returns ten lowercase hex digits of the product id, so bytes 01 ab 00 ff 10 give
     * "01ab00ff10". If the payload is missing or shorter than 21 bytes, the array stays zeroed and
     * "0000000000" comes back.
     */
    public final String getProductIdHex(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        byte[] serviceData = findServiceData(this.serviceDataType, data);
        byte[] pid = new byte[5];
        if (serviceData != null && serviceData.length >= 16 + pid.length) {
            System.arraycopy(serviceData, 16, pid, 0, 5);
        }
        String result = "";
        for (int i = 0; i < 5; i++) {
            String str = String.format("%02x", pid[i]);
            Intrinsics.checkNotNullExpressionValue(str, "format(...)");
            result = result + str;
        }
        return result;
    }

    public final boolean isTargetProduct(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        byte[] serviceData = findServiceData(this.serviceDataType, data);
        if (serviceData == null) {
            Timber.e("serviceData not found");
            return false;
        }
        byte[] uuid = new byte[16];
        if (serviceData.length != 26) {
            Timber.e("serviceData not ADV_SERVICE_DATA_BYTES + 16");
            return false;
        }
        System.arraycopy(serviceData, 0, uuid, 0, 16);
        if (!Arrays.equals(uuid, DfuClient.SERVICE_UUID_BYTES)) {
            Timber.e("UUID: %02x %02x %02x %02x %02x ... %02x %02x %02x %02x", uuid[0], uuid[1], uuid[2], uuid[3], uuid[4], uuid[12], uuid[13], uuid[14], uuid[15]);
            return false;
        }
        byte[] pid = new byte[5];
        System.arraycopy(serviceData, 16, pid, 0, 5);
        // Each value is narrowed to a byte, so 182 becomes -74 and is logged as b6. Unlike
        // matchesProduct, an all-zero id does not match here.
        Integer[] intPid = {49, 182, 157, 60, 26};
        Collection collection = new ArrayList(5);
        for (int i = 0; i < 5; i++) {
            collection.add(Byte.valueOf((byte) intPid[i].intValue()));
        }
        if (Arrays.equals(pid, CollectionsKt.toByteArray(collection))) {
            Timber.i("found target");
            Timber.i("product %02x %02x %02x %02x %02x", pid[0], pid[1], pid[2], pid[3], pid[4]);
            return true;
        }
        return false;
    }

    // Walks the advertisement's length/type structures and returns the payload of the first one of the given type.
    public final byte[] findServiceData(byte serviceDataType, byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        int index = 0;
        while (index + 1 < data.length) {
            // Each structure starts with a length byte, read unsigned, that counts the type byte
            // plus the payload; a zero length ends the search.
            int logicalBlockLen = data[index] & 0xFF;
            byte blockType = data[index + 1];
            if (logicalBlockLen == 0) {
                return null;
            }
            if (blockType == serviceDataType) {
                int start = index + 2;
                // For data 03 21 aa bb with type 0x21, length 3 gives start 2 and returns aa bb. A
                // structure cut short by the end of data comes back zero-padded by copyOfRange.
                return Arrays.copyOfRange(data, start, start + (logicalBlockLen - 1));
            }
            // Skips the length byte and the bytes it counts, landing on the next structure's
            // length byte.
            index += logicalBlockLen + 1;
        }
        return null;
    }
}
