/*
 * Public entry point for the package-private name helpers, passing each call through unchanged.
 */
package app.io;

import java.io.File;

public abstract class FilesKt extends FileNamesKt {
    public static String extension(File file) {
        return FileNamesKt.extension(file);
    }

    public static String nameWithoutExtension(File file) {
        return FileNamesKt.nameWithoutExtension(file);
    }
}
