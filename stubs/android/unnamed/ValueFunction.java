/*
 * Stand-in for the restore lambdas of Compose's text savers that TypeTable lists, told apart by kind
 * (the shape only: TypeTable builds them and calls none).
 */
package unnamed;

public final class ValueFunction {
    public final int kind;

    public ValueFunction(int kind) {
        this.kind = kind;
    }
}
