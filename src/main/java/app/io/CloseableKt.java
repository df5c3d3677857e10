/*
 * Closes a resource when a block ends without letting a close failure hide the block's own
 * failure. With no cause, the close exception propagates; otherwise it is attached to the cause as
 * suppressed.
 */
package app.io;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public abstract class CloseableKt {
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }

        try {
            if (cause == null) {
                closeable.close();
            } else {
                try {
                    closeable.close();
                } catch (Throwable t) {
                    ExceptionsKt.addSuppressed(cause, t);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
