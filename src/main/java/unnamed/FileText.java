/*
 * Reads or replaces a whole file as text through Kotlin's readText and writeText, always using
 * UTF-8 instead of the platform's default charset.
 */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;

import kotlin.io.FilesKt;

/** File.readText / writeText do Kotlin, em UTF-8. */
public final class FileText {
    private FileText() {}

    public static String read(File arquivo) {
        return FilesKt.readText(arquivo, StandardCharsets.UTF_8);
    }

    public static void write(File arquivo, String texto) {
        FilesKt.writeText(arquivo, texto, StandardCharsets.UTF_8);
    }
}
