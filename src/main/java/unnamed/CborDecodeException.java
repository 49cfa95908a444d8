/*
 * Checked IOException for a failed CborValue decode, built from either a cause or a message.
 */
package unnamed;

import java.io.IOException;

/**
 * Error in decoding a CborValue.
 */
public final class CborDecodeException extends IOException {

  public CborDecodeException(Exception e) {
    super("Error in decoding CborValue from bytes", e);
  }

  public CborDecodeException(String message) {
    super(message);
  }
}
