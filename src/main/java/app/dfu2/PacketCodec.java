package app.dfu2;

/**
 * A packet of the console transfer and the writers that fill packet headers. Multi-byte values are
 * written little-endian, the byte order of the device's replies.
 */
public final class PacketCodec {
    private PacketCodec() {
    }

    /**
     * The header goes to the control characteristic; a non-null payload follows on the data
     * characteristic.
     */
    public interface Packet {
        byte getType();

        byte[] getPayload();

        byte[] getHeader();
    }

    public static void putInt(byte[] dest, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            dest[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    public static void putShort(byte[] dest, int offset, int value) {
        dest[offset] = (byte) value;
        dest[offset + 1] = (byte) (value >>> 8);
    }

    public static void putBytes(byte[] dest, int offset, byte[] src) {
        System.arraycopy(src, 0, dest, offset, src.length);
    }
}
