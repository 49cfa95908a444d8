/*
 * Stand-in for the save lambda of a Compose text saver that captures nothing (the shape only).
 */
package unnamed;

public final class ConstantKeyFunction {
    public static final ConstantKeyFunction INSTANCE = new ConstantKeyFunction();
}
