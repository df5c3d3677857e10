/*
 * Parses a package in one pass: read checks the pak header and the summary entry header, reads the
 * summary, then reads getRegionCount() packets into a list that nextEntry walks with an index
 * cursor. Call read before nextEntry or getEntries; getEntries hands out the list itself, not a
 * copy.
 */
package app.pak;

import java.util.ArrayList;
import java.util.List;

import app.dfu.DataReader;
import app.packet.MultiChunkPacket;
import app.packet.ResponsePacket;
import timber.log.Timber;

public class PakReader {
    public static final String tag = "ra.e";
    /**
     * Cursor into packets; it advances only in nextEntry and read never resets it.
     */
    private int index;
    private List<MultiChunkPacket> packets;
    private ResponsePacket summary;
    private int size = 0;

    public PakReader() {
        packets = new ArrayList<>();
    }

    public MultiChunkPacket nextEntry() {
        // Returns null once every packet has been handed out.
        if (index >= packets.size()) {
            return null;
        }
        MultiChunkPacket result = packets.get(index);
        index+= 1;
        return result;
    }

    public ResponsePacket getSummary() {
        return summary;
    }

    public int getIndex() {
        return index;
    }

    public List<MultiChunkPacket> getEntries() {
        return packets;
    }

    /**
     * Keeps the package size, then expects the pak header, an entry header with magic 0x44505330, then the
     * summary. The summary's getRegionCount() gives how many packets follow. Repeated calls append to
     * the list rather than replacing it.
     */
    public boolean read(DataReader reader) {
        size = reader.getSize();
        PakHeader header = new PakHeader();
        header.read(reader);
        if (!header.valid) {
            Timber.e(tag, "error reading pak header");
            return false;
        }
        PakEntryHeader entry = new PakEntryHeader();
        entry.read(reader);
        if (! entry.valid) {
            Timber.e(tag, "error reading entry");
            return false;
        }
        // A valid entry header with any other magic is rejected before the summary is read.
        if (entry.magic != 0x44505330) {
            Timber.e(tag, "error reading package summary");
            return false;
        }
        summary = new ResponsePacket();
        summary.read(reader);
        int len = summary.getRegionCount();
        // A zero or negative count adds no packets and still returns true.
        for (int i = 0; i < len; i++) {
            MultiChunkPacket next = new MultiChunkPacket();
            next.read(reader);
            packets.add(next);
        }
        return true;
    }
}
