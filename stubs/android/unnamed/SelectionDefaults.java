/*
 * Stand-in for Compose's TextRange constant as LegacyTextInputMethodRequest reads it: the empty
 * selection at 0 (packed start << 32 | end).
 */
package unnamed;

public final class SelectionDefaults {
    public static final long ZERO = 0L;
}
