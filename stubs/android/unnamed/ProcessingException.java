/*
 * Stand-in for the library's base exception that MessageException extends (a message only).
 */
package unnamed;

public class ProcessingException extends Exception {
    public ProcessingException(String message) {
        super(message);
    }
}
