/*
 * Wraps a payload in a 6-byte header built once in the constructor: bytes 0x02 and 0x03, the
 * payload length at offset 2, and at offset 4 the crc16 of the payload seeded with 0xFFFF.
 */
package app.packet;

import app.dfu2.PacketCodec;
import app.pak.Crc16Checksum;

/**
 * パケットデータを格納するクラス
 */
public class DataPacket implements PacketCodec.Packet {
    private byte[] header;
    private byte[] payload;

    /**
     * コンストラクタ
     *
     * @param payload パケットのデータ
     */
    public DataPacket(byte[] payload) {
        // The payload must be non-null, since its length is read right away.
        this.payload = payload;
        this.header = new byte[6];
        this.header[0] = 0x02;
        this.header[1] =
                0x03;

        PacketCodec.putShort(header, 2,
                this.payload.length);
        // Crc16のCRC値計算
        int crc = Crc16Checksum.crc16(this.payload, 0xFFFF);
        PacketCodec.putShort(header, 4, crc);
    }

    @Override
    public byte getType() {
        return 3;
    }

    @Override
    public byte[] getPayload() {
        return this.payload;
    }

    @Override
    public byte[] getHeader() {
        return this.header;
    }
}
