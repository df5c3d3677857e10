/*
 * Parses one entry from a DataReader: a PakEntryHeader whose magic must match, a length-checked
 * data block padded to a 4-byte boundary, then a count of ChunkStream records that are read in
 * turn. It then builds a 6-byte header of type bytes, data length and a CRC over the data.
 * Afterwards nextChunk hands out the streams in order, and the progress methods sum over all of
 * them.
 */
package app.packet;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import app.dfu.DataReader;
import app.dfu2.PacketCodec;
import app.pak.Crc16Checksum;
import app.pak.PakEntryHeader;

/**
 * マルチチャンクパケット
 * 複数チャンクのパケットを格納するクラス
 */
public class MultiChunkPacket implements PacketCodec.Packet {
    /**
     * Index of the next stream that nextChunk returns; it only ever grows.
     */
    private int index;
    private List<ChunkStream> chunks;
    private byte[] header;
    private byte[] data;

    public MultiChunkPacket() {
        chunks = new ArrayList<>();
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    public byte[] getPayload() {
        return data;
    }

    @Override
    public byte[] getHeader() {
        return header;
    }

    /**
     * 次のチャンクストリーム取得メソッド
     *
     * @return ChunkStream 次のチャンクストリーム、残りがなければnull
     */
    public ChunkStream nextChunk() {
        if (index < chunks.size()) {
            ChunkStream stream = chunks.get(index);
            index++;
            return stream;
        }
        return null;
    }

    /**
     * 全チャンク数取得メソッド
     *
     * @return 全チャンク数
     */
    public long getTotalChunks() {
        long total = 0;
        for (ChunkStream stream : chunks) {
            total += stream.getChunkCount();
        }
        return total;
    }

    /**
     * 実行済みチャンク数取得メソッド
     *
     * @return 実行済みチャンク数
     */
    public long getDoneChunks() {
        long total = 0;
        for (ChunkStream stream : chunks) {
            total += stream.getDoneChunks();
        }
        return total;
    }

    /**
     * 完了判定メソッド
     *
     * @return 完了判定
     */
    public boolean isDone() {
        // True once nextChunk has handed out every stream, not once each stream has sent its
        // slices; with no streams it is true at once.
        return (index >= chunks.size());
    }

    /**
     * マルチチャンクパケットのデータから各チャンクエントリ読み込むメソッド
     * 呼び出し時のデータ状態は、マルチチャンクパケットデータ/ストリームを想定
     *
     * @param in input data
     */
    public void read(DataReader in) {
        try {
            PakEntryHeader header = new PakEntryHeader();
            header.read(in);


            if(header.magic != 1146245936){
                throw new IllegalArgumentException("Invalid entry magic: " + header.magic);
            }

            int length = in.readInt();
            // the length has to fit in the 16-bit length field of the header
            if (length < 0 || length > 0xFFFF) {
                throw new IllegalArgumentException("Invalid packet length: " + length);
            }
            int numChunks = in.readInt();

            this.data = in.readBytes(length);

            //アライメントのためダミーを読み込む
            int remainder = (length + 7 & ~3) - 4 - length;
            in.readBytes(remainder);

            //個々のチャンクストリームの読み込み
            for (int i = 0; i < numChunks; i++) {
                ChunkStream stream = new ChunkStream();
                stream.read(in);
                chunks.add(stream);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        this.header = new byte[6];
        this.header[0] = 0x02;
        this.header[1] =
                0x02;

        PacketCodec.putShort(this.header, 2,
                this.data.length);
        // Crc16のCRC値計算
        int crc = Crc16Checksum.crc16(this.data, 0xFFFF);
        PacketCodec.putShort(this.header, 4, crc);
    }
}
