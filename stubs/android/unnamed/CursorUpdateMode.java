/*
 * Stand-in for the cursor-update mode that TextInputSession reads (its default only).
 */
package unnamed;

public final class CursorUpdateMode {
    public static final CursorUpdateMode DEFAULT = new CursorUpdateMode();
}
