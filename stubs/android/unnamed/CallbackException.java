/*
 * Stand-in for the exception that the UniFFI callback interfaces of LiveKit's livekit_net declare.
 */
package unnamed;

public class CallbackException extends Exception {
}
