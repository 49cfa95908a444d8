package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** joinToString do Kotlin; prefixo e sufixo nulos ficam vazios, sem limite. */
public final class ListUtils {
    private ListUtils() {}

    public static String join(Iterable<?> itens, CharSequence separador, CharSequence prefixo,
            CharSequence sufixo, Function1 transformar, int mascara) {
        return CollectionsKt.joinToString(itens, separador, prefixo == null ? "" : prefixo,
                sufixo == null ? "" : sufixo, -1, "...", transformar);
    }
}
