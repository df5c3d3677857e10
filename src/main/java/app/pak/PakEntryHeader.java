/*
 * Reads one entry header as five ints in field order; valid becomes true only when all five reads
 * succeed, so a failed read leaves it false.
 */
package app.pak;

import java.io.IOException;

import app.dfu.DataReader;
import timber.log.Timber;

public class PakEntryHeader {
    public static final String tag = "ra.c";
    public int magic;
    public int offset;
    public int size;
    public int flags;
    public long timestamp;
    public boolean valid;

    public void read(DataReader reader) {
        try {
            magic = reader.readInt();
            offset = reader.readInt();
            size = reader.readInt();
            flags = reader.readInt();
            // A negative int stays negative once widened to long.
            timestamp = reader.readInt();
            valid = true;
        } catch (IOException e) {
            Timber.e(tag, "read error");
        }
    }
}
