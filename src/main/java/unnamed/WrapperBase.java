package unnamed;

/**
 * Base for classes that wrap a delegate.
 */
public abstract class WrapperBase {

  public final WrappedTarget delegate;

  /**
   * Creates a wrapper for a target.
   *
   * @param delegate the target to wrap.
   */
  public WrapperBase(WrappedTarget delegate) {
    this.delegate = delegate;
  }
}
