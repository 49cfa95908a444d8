/*
 * Stand-in for the companion of UniFFI's RustBuffer (LiveKit's livekit_common): frees a buffer that
 * the UniffiLib stand-in allocated.
 */
package uniffi.livekit_common;

import com.sun.jna.Memory;

public final class RustBufferCompanion {
    public static void free(RustBuffer.ByValue buffer) {
        if (buffer.data instanceof Memory) {
            ((Memory) buffer.data).close();
        }
        buffer.data = null;
    }
}
