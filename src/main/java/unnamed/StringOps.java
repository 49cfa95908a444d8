package unnamed;

import kotlin.text.StringsKt;

/** String.replace do Kotlin, sem ignorar maiúsculas. */
public final class StringOps {
    private StringOps() {}

    public static String replace(String s, String antigo, String novo) {
        return StringsKt.replace(s, antigo, novo, false);
    }
}
