package app.codec;

import org.bouncycastle.crypto.digests.Blake2sDigest;

/**
 * BLAKE2s (RFC 7693) with a digest of digestLength bytes (1 to 32) and an optional key of up to 32
 * bytes (null for none), handed on to Bouncy Castle. ChunkStream puts the unkeyed 4-byte digest of
 * each 4096-byte block into the block header, so the device can tell a block it already holds
 * (DUPLICATE).
 */
public final class Compressor {
    private final Blake2sDigest digest;

    public Compressor(int digestLength, byte[] key) {
        this.digest = new Blake2sDigest(key, digestLength, null, null);
    }

    public void write(byte[] data) {
        digest.update(data, 0, data.length);
    }

    public byte[] finish() {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
