package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

/** InputStream.copyTo do Kotlin, com o buffer padrão. */
public final class StreamUtils {
    private StreamUtils() {}

    public static long copiar(InputStream entrada, OutputStream saida) {
        return ByteStreamsKt.copyTo(entrada, saida, 8192);
    }
}
