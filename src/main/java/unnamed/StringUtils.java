package unnamed;

import java.util.List;

import kotlin.text.StringsKt;

/** Chamadas de kotlin.text cuja forma o Kotlin não dá ao Java (ordem trocada, parâmetros padrão). */
public final class StringUtils {
    private StringUtils() {}

    /** Os primeiros [n] caracteres de [s]. */
    public static String take(int n, String s) {
        return StringsKt.take(s, n);
    }

    public static List<String> split(CharSequence s, char[] separadores) {
        return StringsKt.split(s, separadores, false, 0);
    }

    /** indexOf com a máscara dos parâmetros padrão, que aqui não muda nada. */
    public static int indexOf(CharSequence s, String trecho, int inicio, boolean ignorarCaixa, int mascara) {
        return StringsKt.indexOf(s, trecho, inicio, ignorarCaixa);
    }
}
