/*
 * Thin wrappers over android.util.Log: w, warn and aviso log at warning level, erro and log at
 * error level, each under etiqueta with texto followed directly by detalhe, no separator.
 */
package unnamed;

import android.util.Log;

/** Registros do app: junta o começo da frase com o detalhe e grava sob a etiqueta. */
public final class CelesteLog {
    private CelesteLog() {}

    /**
     * String.valueOf on the first part plus string concatenation turns any null part into the text
     * null.
     */
    public static String join(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static void w(String texto, String detalhe, String etiqueta) {
        Log.w(etiqueta, texto + detalhe);
    }

    public static void warn(String texto, String detalhe, String etiqueta) {
        w(texto, detalhe, etiqueta);
    }

    public static void aviso(String texto, String detalhe, String etiqueta) {
        w(texto, detalhe, etiqueta);
    }

    public static void erro(String texto, String detalhe, String etiqueta) {
        Log.e(etiqueta, texto + detalhe);
    }

    public static void log(String texto, String detalhe, String etiqueta) {
        erro(texto, detalhe, etiqueta);
    }
}
