/*
 * Stand-in for a Compose text saver as TypeTable builds it: its save and restore lambdas.
 */
package unnamed;

public final class TypeEntry {
    public final KeyFunction save;
    public final ValueFunction restore;

    public TypeEntry(KeyFunction save, ValueFunction restore, int kind) {
        this.save = save;
        this.restore = restore;
    }
}
