/*
 * Abstract checked exception base that takes a message, with CODE_OK fixed at zero.
 */
package unnamed;

public abstract class CodecException extends Exception {
    public static final int CODE_OK;
    public CodecException(String message) {
        super(message);
    }

    static {
        CODE_OK = 0;
    }
}
