package app.dfu;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a console or cartridge firmware package. Values are big-endian, as DataInputStream reads
 * them, so the magics "RSP1", "DPS0" and "DRS0" read as 0x52535031, 0x44505330 and 0x44525330.
 */
public class DataReader {
    private DataInputStream in;
    private int size;

    public void load(DataInputStream in, int size) {
        this.in = in;
        this.size = size;
    }

    /**
     * Returns to the start of the package.
     */
    public void start() throws IOException {
        in.reset();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public long readLong() throws IOException {
        return in.readLong();
    }

    public byte[] readBytes(int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    /**
     * Reads an unsigned 16-bit value.
     */
    public int readUnsignedShort() throws IOException {
        return in.readUnsignedShort();
    }

    /**
     * The package size given to load.
     */
    public int getSize() {
        return size;
    }
}
