/*
 * Converts a Java byte array into a natively allocated RustBuffer. Allocation goes through
 * UniffiLib and is checked with UniffiHelper.checkCallStatus before anything is written. If a
 * write fails, RustBufferCompanion frees the buffer and the error is rethrown, so the buffer is
 * not left allocated.
 */
package uniffi.livekit_common;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteArrayConverter {
    public static final ByteArrayConverter INSTANCE = new ByteArrayConverter();

    // Writes the bytes into a new RustBuffer as a big-endian length prefix followed by the data
    public final RustBuffer.ByValue lower(Object value) {
        byte[] bytes = (byte[]) value;
        // Four extra bytes hold the length prefix, so a 10-byte array needs 14.
        long size = bytes.length + 4L;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        RustBuffer.ByValue buffer = UniffiLib.INSTANCE.ffi_livekit_common_rustbuffer_alloc(size, status);
        UniffiHelper.checkCallStatus(status);
        Pointer data = buffer.data;
        if (data != null) {
            try {
                // Views the native memory directly, so the puts below write straight into the
                // buffer.
                ByteBuffer byteBuffer = data.getByteBuffer(0L, buffer.capacity);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                byteBuffer.putInt(bytes.length);
                byteBuffer.put(bytes);
                // Records the bytes used: for a 10-byte input, position and len are both 14.
                buffer.writeField("len", Long.valueOf(byteBuffer.position()));
                return buffer;
            } catch (Throwable e) {
                RustBufferCompanion.free(buffer);
                throw e;
            }
        }
        throw new IllegalStateException("RustBuffer.alloc() returned null data pointer (size=" + size + ")");
    }
}
