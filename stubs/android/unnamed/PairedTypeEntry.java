/*
 * Stand-in for Compose's saver of a value class (colour, text unit, offset) as TypeTable builds it:
 * its save and restore lambdas.
 */
package unnamed;

public final class PairedTypeEntry {
    public final Object save;
    public final Object restore;

    public PairedTypeEntry(Object save, Object restore) {
        this.save = save;
        this.restore = restore;
    }
}
