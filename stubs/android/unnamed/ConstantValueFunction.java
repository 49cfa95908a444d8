/*
 * Stand-in for the restore lambda of a Compose text saver that captures nothing (the shape only).
 */
package unnamed;

public final class ConstantValueFunction {
    public static final ConstantValueFunction INSTANCE = new ConstantValueFunction();
}
