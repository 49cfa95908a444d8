/*
 * Stand-in for the save lambdas of Compose's text savers that TypeTable lists, told apart by kind
 * (the shape only: TypeTable builds them and calls none).
 */
package unnamed;

public final class KeyFunction {
    public final int kind;

    public KeyFunction(int kind) {
        this.kind = kind;
    }
}
