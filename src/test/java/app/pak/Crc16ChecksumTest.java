/*
 * Checks Crc16Checksum against 0x29B1, the known CRC-16/CCITT check value for the ASCII digits 1
 * to 9 with start value 0xFFFF. The value is checked from one static call and from two update
 * calls, which shows that the running state carries across updates.
 */
package app.pak;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Crc16ChecksumTest {
    @Test
    public void givesTheCcittCheckValueInOneOrSeveralUpdates() {
        byte[] digits = "123456789".getBytes(StandardCharsets.US_ASCII);
        Crc16Checksum split = new Crc16Checksum();
        split.update("1234".getBytes(StandardCharsets.US_ASCII));
        split.update("56789".getBytes(StandardCharsets.US_ASCII));

        assertEquals(0x29B1, Crc16Checksum.crc16(digits, 0xFFFF));
        assertEquals(0x29B1, split.getChecksum());
    }
}
