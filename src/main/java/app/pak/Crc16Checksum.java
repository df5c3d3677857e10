/*
 * Computes a 16-bit CRC byte by byte. An instance carries the running value, starting at 0xFFFF,
 * across update calls, so data fed in pieces yields one checksum.
 */
package app.pak;

public class Crc16Checksum {
    int checksum;

    public Crc16Checksum() {
        this.checksum = 0xFFFF;
    }

    // Byte-wise CRC-16 update, continuing from the given seed.
    public static int crc16(byte[] bytes, int seed) {
        int arrlength = bytes.length;
        int crc = seed;
        for (int i = 0; i < arrlength; i++) {
            // Swaps the value's two bytes and xors in the next one; the masks keep every step
            // within 16 bits.
            crc = ((((crc << 8) & 0xFFFF) | ((crc >> 8) & 0xFF)) ^ (bytes[i] & 0xFF));
            crc = (crc ^ ((crc & 255) >> 4));
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= (((crc & 255) << 5) & 0xFFFF);
        }
        return crc;
    }

    public int update(byte[] bytes) {
        checksum = crc16(bytes, checksum);
        return checksum;
    }

    public int getChecksum() {
        return checksum;
    }
}
