/*
 * Final ProcessingException subclass that is constructed from a description message only.
 */
package unnamed;

public final class MessageException extends ProcessingException {
  public MessageException(String description) {
    super(description);
  }
}
