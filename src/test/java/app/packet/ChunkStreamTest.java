/*
 * Feeds ChunkStream one chunk through DataReader, laid out as an 8-byte address, an 8-byte length
 * and the data. It then checks the block headers and the data packet built from the chunk.
 * getHeader steps through the chunk block by block, isDone turns true after the last block, and
 * toPacket wraps the block whose header was just taken.
 */
package app.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import app.dfu.DataReader;

public class ChunkStreamTest {
    /** 5000 bytes at 0x2000: one whole 4 KiB block and one short block. */
    private static ChunkStream readChunk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(0x2000);
        out.writeLong(5000);
        for (int i = 0; i < 5000; i++) {
            // Values cycle with period 251, not 256. Because 4096 mod 251 = 80, the bytes at the
            // same offset in the two blocks differ, so each block's digest really depends on its
            // own data.
            out.write(i % 251);
        }
        DataReader reader = new DataReader();
        reader.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), bytes.size());
        ChunkStream chunk = new ChunkStream();
        chunk.read(reader);
        return chunk;
    }

    /**
     * Converts two hex digits per byte. The length is halved by integer division, so an odd
     * trailing digit is dropped.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void blockHeadersCarryCrcAddressSizeAndDigest() throws IOException {
        ChunkStream chunk = readChunk();

        // [01 crc16 addr32 size16 digest32], little-endian; the digest is BLAKE2s-32 of the block
        assertArrayEquals(hex("013d8b002000000010ce0e8423"), chunk.getHeader());
        // One block is still left after the first header, so the stream is not done yet.
        assertFalse(chunk.isDone());
        // the short last block is padded with zeros to 4096 bytes
        assertArrayEquals(hex("01667e003000000010139f41a3"), chunk.getHeader());
        assertTrue(chunk.isDone());
        // Two blocks were handed out, covering the 4096 + 904 = 5000 bytes.
        assertEquals(2, chunk.getDoneChunks());
    }

    @Test
    public void dataPacketHeaderCarriesLengthAndCrcOfTheBlock() throws IOException {
        ChunkStream chunk = readChunk();
        // The first header is taken before toPacket, so the packet wraps the first full block.
        chunk.getHeader();

        DataPacket packet = chunk.toPacket();

        // The payload is one 4096-byte block, not the whole 5000-byte chunk.
        assertEquals(4096, packet.getPayload().length);
        assertArrayEquals(hex("02030010431a"), packet.getHeader());
    }
}
