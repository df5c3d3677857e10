/*
 * Builds small packages in the byte layout PakReader reads and checks the result. The layout is a
 * fixed header, then entries that each have a 20-byte entry header, a body length, a count word
 * and a body padded to 4 bytes, with the region's chunk following. A known magic yields a summary
 * with its product id, one region whose single chunk splits into two blocks, and nulls once these
 * run out. A foreign magic makes read return false with no entries. A package cut at any of three
 * points makes read throw UncheckedIOException.
 */
package app.pak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;

import app.dfu.DataReader;
import app.packet.ChunkStream;
import app.packet.MultiChunkPacket;

public class PakReaderTest {
    private static final byte[] PRODUCT_ID = {0x31, (byte) 0xb6, (byte) 0x9d, 0x3c, 0x1a};

    private static DataReader buildPackage(int magic) throws IOException {
        // Integer.MAX_VALUE as the cut keeps every byte, since it is never below the package size.
        return buildPackage(magic, Integer.MAX_VALUE);
    }

    /** A package with one region holding one 5000-byte chunk (5116 bytes), cut after length bytes. */
    private static DataReader buildPackage(int magic, int length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(magic); // pak header: magic, version, count, flags, timestamp
        out.writeInt(1);
        out.writeShort(1);
        out.writeShort(0);
        out.writeInt(0);
        // Summary entry: its tag word followed by four zero words.
        writeEntryHeader(out, 0x44505330);
        // Bytes 13 to 17 of the summary body hold the product id that getSummary must return.
        byte[] summary = new byte[18];
        summary[12] = 1; // one region follows
        System.arraycopy(PRODUCT_ID, 0, summary, 13, 5);
        // Body length 18, then a count word of 1. The 2 padding bytes bring the body to 20.
        out.writeInt(summary.length);
        out.writeInt(1);
        out.write(summary);
        out.write(new byte[2]); // padding to 4 bytes
        writeEntryHeader(out, 0x44525330);
        // Region entry: a 6-byte body padded to 8, then one chunk at address 0x2000 with 5000 zero
        // bytes.
        out.writeInt(6);
        out.writeInt(1);
        out.write(new byte[]{1, 2, 3, 4, 5, 6});
        out.write(new byte[2]);
        out.writeLong(0x2000);
        out.writeLong(5000);
        out.write(new byte[5000]);
        // The size is the full 5116 bytes or the cut, whichever is smaller, and DataReader is
        // loaded with exactly that many bytes.
        int size = Math.min(length, bytes.size());
        DataReader reader = new DataReader();
        reader.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray(), 0, size)), size);
        return reader;
    }

    private static void writeEntryHeader(DataOutputStream out, int magic) throws IOException {
        out.writeInt(magic);
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
    }

    @Test
    public void readsHeaderRegionsAndChunks() throws IOException {
        PakReader pak = new PakReader();

        assertTrue(pak.read(buildPackage(0x52535031)));

        assertArrayEquals(PRODUCT_ID, pak.getSummary().getProductId());
        assertArrayEquals(new byte[]{2, 1, 18, 0, 0x17, (byte) 0xb9}, pak.getSummary().getHeader());
        assertEquals(1, pak.getEntries().size());
        MultiChunkPacket region = pak.nextEntry();
        assertArrayEquals(new byte[]{2, 2, 6, 0, 0x1c, (byte) 0xd7}, region.getHeader());
        // 5000 bytes make two blocks, 4096 and 904, and the region and the chunk both report that
        // count.
        assertEquals(2, region.getTotalChunks());
        ChunkStream chunk = region.nextChunk();
        assertEquals(2, chunk.getChunkCount());
        // There is only one chunk, so the next call returns null, and nextEntry is null after the
        // single region.
        assertNull(region.nextChunk());
        assertNull(pak.nextEntry());
    }

    @Test
    public void aPackageCutShortIsAReadErrorWhereverItEnds() throws IOException {
        // in the summary's body, the region's payload and the chunk's data
        for (int length : new int[]{50, 95, 5016}) {
            // 50 ends inside the summary body (bytes 44 to 61), 95 inside the region body (bytes
            // 92 to 97), and 5016 inside the chunk data (bytes 116 to 5115).
            DataReader cut = buildPackage(0x52535031, length);
            assertThrows(UncheckedIOException.class, () -> new PakReader().read(cut));
        }
    }

    @Test
    public void rejectsForeignMagic() throws IOException {
        PakReader pak = new PakReader();

        // A foreign magic stops the read with false, and no entry is recorded.
        assertFalse(pak.read(buildPackage(0x504b0304)));
        assertTrue(pak.getEntries().isEmpty());
    }
}
