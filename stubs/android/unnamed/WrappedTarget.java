/*
 * Stand-in for the library type that WrapperBase wraps (the type only: nothing calls its members).
 */
package unnamed;

public interface WrappedTarget {
}
