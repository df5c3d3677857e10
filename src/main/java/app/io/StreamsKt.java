/*
 * Copies a stream in buffered reads until read returns -1 and counts the bytes written. It also
 * reads a whole stream into an array through that copy.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamsKt {
    public static final long copyTo(InputStream input, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        for (int bytesRead = input.read(buffer); bytesRead >= 0; bytesRead = input.read(buffer)) {
            out.write(buffer, 0, bytesRead);
            total += bytesRead;
        }
        return total;
    }

    // Bit 2 of the mask selects the default buffer size.
    public static long copyTo$default(InputStream input, OutputStream out, int bufferSize, int mask, Object marker) throws IOException {
        if ((mask & 2) != 0) {
            bufferSize = 8 * 1024;
        }
        return copyTo(input, out, bufferSize);
    }

    public static final byte[] readBytes(InputStream input) throws IOException {
        // The initial capacity is at least 8 KiB, or larger when available() reports more bytes.
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8 * 1024, input.available()));
        // Bit 2 of the mask is set, so the 0 passed here is replaced by the default 8192-byte
        // buffer.
        copyTo$default(input, output, 0, 2, null);
        byte[] bytes = output.toByteArray();
        return bytes;
    }
}
