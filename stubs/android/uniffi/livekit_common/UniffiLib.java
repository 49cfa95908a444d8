/*
 * Stand-in for UniFFI's native library binding of LiveKit's livekit_common: no native library is
 * loaded; a RustBuffer is allocated in JNA-managed memory instead.
 */
package uniffi.livekit_common;

import com.sun.jna.Memory;

public final class UniffiLib {
    public static final UniffiLib INSTANCE = new UniffiLib();

    public RustBuffer.ByValue ffi_livekit_common_rustbuffer_alloc(long size, UniffiRustCallStatus status) {
        RustBuffer.ByValue buffer = new RustBuffer.ByValue();
        buffer.capacity = size;
        buffer.data = new Memory(size);
        status.code = 0;
        return buffer;
    }
}
