/*
 * Stand-in for UniFFI's helpers of LiveKit's livekit_common bindings: the native library's name and
 * the check of a call status (a non-zero code fails the call).
 */
package uniffi.livekit_common;

public final class UniffiHelper {
    public static String libraryName() {
        return "livekit_uniffi";
    }

    public static void checkCallStatus(UniffiRustCallStatus status) {
        if (status.code != 0) {
            throw new IllegalStateException("Rust call failed with code " + status.code);
        }
    }
}
