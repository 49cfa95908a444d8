package unnamed;

import kotlin.Result;

/** Result.exceptionOrNull do Kotlin: a falha guardada, ou null. */
public final class ResultUtils {
    private ResultUtils() {}

    public static Throwable errorOf(Object resultado) {
        return resultado instanceof Result.Failure ? ((Result.Failure) resultado).exception : null;
    }
}
