package app.packet;

import java.io.IOException;
import java.io.UncheckedIOException;

import app.dfu.DataReader;
import app.dfu2.PacketCodec;
import logging.Logger;
import app.pak.Crc16Checksum;

/**
 * レスポンスパケット
 */
public class ResponsePacket implements PacketCodec.Packet {
    private byte[] header;
    private int regionCount;
    private byte[] productId;
    private byte[] data;

    /**
     * コンストラクタ
     */
    public ResponsePacket() {

    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public byte[] getPayload() {
        return this.data;
    }

    @Override
    public byte[] getHeader() {
        return this.header;
    }

    /**
     * プロダクトID取得メソッド
     *
     * @return プロダクトID
     */
    public byte[] getProductId() {
        return this.productId;
    }

    public int getRegionCount() {
        return this.regionCount;
    }

    /**
     * レスポンスパケットのデータ読み込みメソッド
     *
     * @param in input data
     */
    public void read(DataReader in) {
        try {
            // body size
            int com_len = in.readInt();
            // the body carries the region count at offset 12 and five product id bytes after it,
            // and its length has to fit in the 16-bit length field of the header
            if (com_len < 18 || com_len > 0xFFFF) {
                throw new IllegalArgumentException("Invalid response length: " + com_len);
            }
            int regions = in.readInt();
            // region len
            int region_len =
                    (com_len + 7 &~ 0x3) - 4 -
                            com_len;
            // body読み込み
            this.data = in.readBytes(com_len);
            in.readBytes(region_len);

            Logger.log("mLen=%s, rLen=%s, dataBytes=%s, regions=%s",
                    com_len, region_len, this.data, regions);

            this.regionCount = this.data[12];
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        this.header = new byte[6];
        this.header[0] = 0x02;
        this.header[1] = 0x01;

        int crc = Crc16Checksum.crc16(this.data, 0xFFFF);

        PacketCodec.putShort(this.header, 2,
                this.data.length);
        PacketCodec.putShort(this.header, 4, crc);
        
        this.productId = new byte[5];
        System.arraycopy(this.data, 13, this.productId, 0, 5);
    }
}
