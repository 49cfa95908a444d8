/*
 * Stand-in for Compose's TextRange constants as TextInputSession reads them: the empty selection at
 * 0 (packed start << 32 | end) and no cursor.
 */
package unnamed;

public final class SelectionDefaults {
    public static final long ZERO = 0L;
    public static final int NONE = -1;
}
