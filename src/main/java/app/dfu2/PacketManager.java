/*
 * Slices a body into pieces of at most packetSize bytes on demand. It keeps a running CRC-16 of
 * every byte handed out and the offset reached, so a device's reported offset and CRC can be
 * checked against what was sliced.
 */
package app.dfu2;

import app.pak.Crc16Checksum;
import logging.Logger;

import java.util.Arrays;

public class PacketManager {
    private final byte[] data;
    private final int packetSize;
    private int offset;
    private int lastOffset;
    private final int type;
    private Crc16Checksum crc;

    public PacketManager(byte type, byte[] data, int packetSize) {
        this.type = type;
        this.data = data;
        this.packetSize = packetSize;
        this.crc = new Crc16Checksum();
    }

    public int getCrc() {
        return crc.getChecksum();
    }

    public byte[] nextPacket() {
        // The last slice may be shorter. With 45 bytes and size 20, the slices are 20, 20 and 5
        // bytes, the offset goes 20, 40, 45, and isDone turns true after the third.
        int size = Math.min(packetSize, data.length - offset);
        byte[] packet = Arrays.copyOfRange(data, offset, offset + size);
        crc.update(packet);
        lastOffset = offset;
        offset += size;
        if (packet != null && packet.length > 4) {
            Logger.debug(String.format("packet %d/%d %02x %02x %02x %02x ...", offset, data.length, packet[0], packet[1], packet[2], packet[3]));
        }
        return packet;
    }

    public boolean isDone() {
        return offset >= data.length;
    }

    public int getOffset() {
        return offset;
    }

    public int getType() {
        return type;
    }
}
