/*
 * Checks that PacketManager cuts a 45-byte image into packets of at most 20 bytes, keeps a byte
 * offset and a running CRC as packets are taken, and reports done only once the last short packet
 * is out.
 */
package app.dfu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PacketManagerTest {
    @Test
    public void splitsIntoTwentyBytePacketsWithARunningCrc() {
        byte[] data = new byte[45];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        PacketManager packets = new PacketManager((byte) 3, data, 20);

        assertEquals(20, packets.nextPacket().length);
        assertEquals(20, packets.nextPacket().length);
        assertFalse(packets.isDone());
        byte[] last = packets.nextPacket();

        // 45 = 20 + 20 + 5, so the third packet holds bytes 40 to 44, and since each byte equals
        // its index, position 4 of that packet holds 44.
        assertEquals(5, last.length);
        assertEquals(44, last[4]);
        assertTrue(packets.isDone());
        assertEquals(45, packets.getOffset());
        assertEquals(0x5CBF, packets.getCrc());
    }
}
