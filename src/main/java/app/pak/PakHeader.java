/*
 * Reads the package header and records in valid whether the magic matched and every read
 * succeeded.
 */
package app.pak;

import java.io.IOException;

import app.dfu.DataReader;
import timber.log.Timber;

public class PakHeader {
    public static final String tag = "ra.d";
    public int version;
    public int count;
    public int flags;
    public long timestamp;
    public boolean valid;

    /**
     * Field order is magic, version, count, flags, timestamp. count and flags use readUnsignedShort(), the others
     * readInt().
     */
    public void read(DataReader reader) {
        try {
            int magic = reader.readInt();
            // A wrong magic stops before the remaining fields, leaving them at their defaults.
            if (magic != 0x52535031) {
                valid = false;
                return;
            }
            // Set early, but the catch resets it, so a read failing after the magic still ends
            // with valid false.
            valid = true;
            version = reader.readInt();
            count = reader.readUnsignedShort();
            flags = reader.readUnsignedShort();
            timestamp = reader.readInt();
            valid = true;
        } catch (IOException e) {
            valid = false;
            Timber.e(tag, "read error");
        }
    }
}
