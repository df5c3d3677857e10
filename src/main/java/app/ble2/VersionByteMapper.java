/*
 * Maps a byte to a one-character string for the first version log line; the cast sign-extends, so
 * byte -1 becomes char U+FFFF.
 */
package app.ble2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class VersionByteMapper extends Lambda implements Function1 {
    public static final VersionByteMapper INSTANCE = new VersionByteMapper();

    VersionByteMapper() {
        super(1);
    }

    public final CharSequence byteToChar(byte it) {
        return String.valueOf((char) it);
    }

    @Override
    public Object invoke(Object o) {
        return byteToChar(((Number) o).byteValue());
    }
}
