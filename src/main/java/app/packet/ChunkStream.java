/*
 * Walks one contiguous data region in fixed 4096-byte steps once read has loaded its start offset,
 * length and bytes. Each getHeader call takes the next slice, fills a 13-byte header with the
 * absolute offset, the slice size, the Compressor output and a CRC, then advances position.
 * toPacket wraps that same slice in a DataPacket, and progress is counted in slices.
 */
package app.packet;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import app.codec.Compressor;
import app.dfu.DataReader;
import app.dfu2.PacketCodec;
import app.pak.Crc16Checksum;

/**
 * Chunkストリーム
 * チャンク可能なランダムアクセスストリーム
 */
public class ChunkStream implements PacketCodec.Packet {
    private long start;
    private byte[] header;
    private long end;
    private long position;
    private byte[] data;
    /**
     * Slice cut by the latest getHeader call; it is null until the first call, so toPacket has to
     * follow getHeader.
     */
    private byte[] chunk;

    /**
     * コンストラクタ
     */
    public ChunkStream() {

    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public byte[] getPayload() {
        //チャンクストリームにペイロードは存在しない
        return null;
    }

    @Override
    public byte[] getHeader() {
        // copyOfRange pads with zeros past the end of data, so a final short slice still comes out
        // 4096 bytes long.
        chunk = Arrays.copyOfRange(
                data,
                (int) position,
                (int) (position + 4096L));

        Compressor compressor = new Compressor(4, null);
        //データ書き込み
        compressor.write(chunk);

        // チャンクストリームヘッダ生成
        PacketCodec.putInt(header, 3,
                (int) (start + position));
        PacketCodec.putShort(header,
                7, 4096);
        PacketCodec.putBytes(header, 9, compressor.finish());

        //CRC値計算
        int crc = Crc16Checksum.crc16(Arrays.copyOfRange(header, 3, header.length), 0xFFFF);
        //CRCデータ挿入
        PacketCodec.putShort(header, 1, crc);
        // The same header array is rewritten and returned on every call, so a caller that keeps it
        // sees it overwritten by the next call.
        position += 4096L;
        return header;
    }

    /**
     * データパケット変換メソッド
     *
     * @return データパケット変換後
     */
    public DataPacket toPacket() {
        return new DataPacket(chunk);
    }

    /**
     * 分割可能なチャンク数を取得するメソッド
     *
     * @return 全チャンク数
     */
    public long getChunkCount() {
        // Example: a 10000-byte region gives 10000 / 4096 = 2.44, which rounds up to 3 slices.
        return (long) Math.ceil((end - start) / 4096.0);
    }

    /**
     * 実行済みのチャンク数を取得するメソッド
     *
     * @return チャンク数
     */
    public long getDoneChunks() {
        return (long) (position / 4096L);
    }

    /**
     * 完了判定
     *
     * @return 完了判定
     */
    public boolean isDone() {
        // position is relative to start, so this is position >= length; for 10000 bytes it becomes
        // true after the third call, at position 12288.
        return (start + position >= end);
    }

    /**
     * マルチチャックパケットからチャンクストリームを抜き出すメソッド
     * 呼び出し時のデータ状態は、マルチチャンクパケットデータ/ストリームを想定
     *
     * @param in input data
     */
    public void read(DataReader in) {
        try {
            start = in.readLong();
            long chunkLength = in.readLong();
            if (chunkLength < 0 || chunkLength > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Invalid chunk length: " + chunkLength);
            }
            end = start + chunkLength;

            data = in.readBytes((int) (chunkLength));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        header = new byte[13];
        header[0] =
                1;
    }
}
