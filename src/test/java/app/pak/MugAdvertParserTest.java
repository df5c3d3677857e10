/*
 * Tests MugAdvertParser on hand-built advertising records: a service data structure holding a
 * 16-byte UUID and a 5-byte product id, followed by a manufacturer data structure. hasValidUuid
 * compares the UUID with DfuClient.SERVICE_UUID_BYTES, and getProductIdHex renders the id as
 * lower-case hex. isTargetProduct and matchesProduct decide whether the record is a wanted
 * product. A record whose UUID differs fails all three checks.
 */
package app.pak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.dfu2.DfuClient;

public class MugAdvertParserTest {
    private static final byte[] CONSOLE_ID = {0x31, (byte) 0xb6, (byte) 0x9d, 0x3c, 0x1a};

    /** Service data (AD type 0x21) with the given UUID and product id, then manufacturer data. */
    private static byte[] record(byte[] uuid, byte[] productId) {
        // 46 bytes in total. The service data length byte 27 covers bytes 1 to 27: the type, the
        // UUID at 2 to 17, the id at 18 to 22, then zeros. Index 28 holds length 17, which covers
        // bytes 29 to 45.
        byte[] record = new byte[46];
        record[0] = 27;
        record[1] = 0x21;
        System.arraycopy(uuid, 0, record, 2, 16);
        System.arraycopy(productId, 0, record, 18, 5);
        record[28] = 17;
        record[29] = (byte) 0xFF;
        return record;
    }

    @Test
    public void readsTheProductIdOfAConsole() {
        MugAdvertParser parser = new MugAdvertParser();
        byte[] record = record(DfuClient.SERVICE_UUID_BYTES, CONSOLE_ID);

        assertTrue(parser.hasValidUuid(record));
        assertEquals("31b69d3c1a", parser.getProductIdHex(record));
        assertTrue(parser.isTargetProduct(record));
        assertTrue(parser.matchesProduct(record, CONSOLE_ID));
        assertFalse(parser.matchesProduct(record, new byte[]{1, 2, 3, 4, 5}));
    }

    @Test
    public void acceptsAnAllZeroProductIdOnlyAsAPackageMatch() {
        MugAdvertParser parser = new MugAdvertParser();
        byte[] record = record(DfuClient.SERVICE_UUID_BYTES, new byte[5]);

        assertTrue(parser.matchesProduct(record, CONSOLE_ID));
        // The all-zero id passes matchesProduct against the console id but is not taken as a
        // target product.
        assertFalse(parser.isTargetProduct(record));
    }

    @Test
    public void rejectsAForeignRecord() {
        MugAdvertParser parser = new MugAdvertParser();
        byte[] otherUuid = DfuClient.SERVICE_UUID_BYTES.clone();
        // Changing a single UUID byte is enough to fail the UUID check, and both product checks
        // fail with it.
        otherUuid[12] = 2;
        byte[] foreign = record(otherUuid, CONSOLE_ID);
        // Holds only a flags structure and a 16-bit service UUID list, with no service data
        // structure at all.
        byte[] noServiceData = {2, 0x01, 0x06, 3, 0x03, 0x59, (byte) 0xfe};

        assertFalse(parser.hasValidUuid(foreign));
        assertFalse(parser.isTargetProduct(foreign));
        assertFalse(parser.matchesProduct(foreign, CONSOLE_ID));
        assertFalse(parser.hasValidUuid(noServiceData));
        // With no service data, the id reads as five zero bytes rather than failing.
        assertEquals("0000000000", parser.getProductIdHex(noServiceData));
    }
}
