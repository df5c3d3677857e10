/*
 * Turns each byte into a one-character string by casting it to char, for joining the raw version
 * bytes in the log.
 */
package app.ble2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class RawByteMapper extends Lambda implements Function1 {
    public static final RawByteMapper INSTANCE = new RawByteMapper();

    RawByteMapper() {
        super(1);
    }

    public final CharSequence rawByteToChar(byte it) {
        return String.valueOf((char) it);
    }

    @Override
    public Object invoke(Object o) {
        return rawByteToChar(((Number) o).byteValue());
    }
}
