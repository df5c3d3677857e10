/*
 * Splits a file name at its last dot. For "a.tar.gz", extension gives "gz" and
 * nameWithoutExtension gives "a.tar"; a name without a dot gives "" and the whole name.
 */
package app.io;

import java.io.File;

import kotlin.text.StringsKt;

abstract class FileNamesKt {
    public static String extension(File file) {
        String name = file.getName();
        return StringsKt.substringAfterLast(name, '.', "");
    }

    public static String nameWithoutExtension(File file) {
        String name = file.getName();
        return StringsKt.substringBeforeLast(name, ".", name);
    }
}
