/*
 * Builds one fixed byte sequence once, in the static initializer, and exposes it through the
 * Companion's getter. Every call returns the same array object, so a caller that writes into it
 * changes the value that all later callers see.
 */
package io.toio.android.update.domain.model;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ToioLed {

    private static final byte[] DFU_CHANGE;

    static {
        // Three header bytes, then 25 six-byte steps whose last three bytes descend to 1 and rise again
        int[] values = {
                4, 0, 25,
                4, 1, 1, 255, 255, 255,
                4, 1, 1, 250, 250, 250,
                4, 1, 1, 239, 239, 239,
                4, 1, 1, 220, 220, 220,
                4, 1, 1, 195, 195, 195,
                4, 1, 1, 166, 166, 166,
                4, 1, 1, 135, 135, 135,
                4, 1, 1, 103, 103, 103,
                4, 1, 1, 73, 73, 73,
                4, 1, 1, 46, 46, 46,
                4, 1, 1, 24, 24, 24,
                4, 1, 1, 8, 8, 8,
                4, 1, 1, 1, 1, 1,
                4, 1, 1, 1, 1, 1,
                4, 1, 1, 8, 8, 8,
                4, 1, 1, 24, 24, 24,
                4, 1, 1, 46, 46, 46,
                4, 1, 1, 73, 73, 73,
                4, 1, 1, 103, 103, 103,
                4, 1, 1, 135, 135, 135,
                4, 1, 1, 166, 166, 166,
                4, 1, 1, 195, 195, 195,
                4, 1, 1, 220, 220, 220,
                4, 1, 1, 239, 239, 239,
                4, 1, 1, 250, 250, 250
        };
        // Each int is narrowed with a byte cast, which keeps only its low eight bits, so 255 is
        // stored as -1 and 250 as -6. Reading a stored entry back as 0 to 255 needs masking with &
        // 0xFF.
        Collection<Byte> bytes = new ArrayList<>(values.length);
        for (int i = 0; i < values.length; i++) {
            bytes.add((byte) values[i]);
        }
        // The list of boxed bytes is unboxed into a primitive array of 3 + 25 × 6 = 153 entries.
        DFU_CHANGE = CollectionsKt.toByteArray(bytes);
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final byte[] getDFU_CHANGE() {
            return DFU_CHANGE;
        }
    }
}
