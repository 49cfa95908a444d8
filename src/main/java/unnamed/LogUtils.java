package unnamed;

/** Aviso no registro, como CelesteLog.w. */
public final class LogUtils {
    private LogUtils() {}

    public static void w(String texto, String detalhe, String etiqueta) {
        CelesteLog.w(texto, detalhe, etiqueta);
    }
}
