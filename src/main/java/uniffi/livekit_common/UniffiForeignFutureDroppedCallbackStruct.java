/*
 * A JNA structure that holds a long handle followed by a callback, in the order FieldOrder fixes,
 * so its memory layout matches the native struct. The mask constructor lets a caller default any
 * field. uniffiSetValue overwrites both fields from another instance. UniffiByValue is the same
 * layout tagged ByValue, so JNA passes or returns it by value instead of by pointer.
 */
package uniffi.livekit_common;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Structure.FieldOrder({"handle", "free"})
public class UniffiForeignFutureDroppedCallbackStruct extends Structure {
    public long handle;
    public UniffiForeignFutureDroppedCallback free;
    
    public UniffiForeignFutureDroppedCallbackStruct(long handle, UniffiForeignFutureDroppedCallback free) {
        super();
        this.handle = handle;
        this.free = free;
    }
    
    public UniffiForeignFutureDroppedCallbackStruct() {
        this(0L, null);
    }

    // Fields whose bit is set in mask take their default value
    public UniffiForeignFutureDroppedCallbackStruct(long handle, UniffiForeignFutureDroppedCallback free, int mask,
            DefaultConstructorMarker marker) {
        // Bit value 1 resets handle to 0 and bit value 2 resets free to null, so mask 3 gives the
        // same result as the no-argument constructor.
        this((mask & 1) != 0 ? 0L : handle, (mask & 2) != 0 ? null : free);
    }

    // Copies references, so afterwards both instances hold the same callback object.
    public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureDroppedCallbackStruct other) {
        handle = other.handle;
        free = other.free;
    }

    public static final class UniffiByValue extends UniffiForeignFutureDroppedCallbackStruct implements ByValue {
        public UniffiByValue(long handle, UniffiForeignFutureDroppedCallback free) {
            super(handle, free);
        }
        
        public UniffiByValue() {
            this(0L, null);
        }

        public UniffiByValue(long handle, UniffiForeignFutureDroppedCallback free, int mask,
                DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? 0L : handle, (mask & 2) != 0 ? null : free);
        }
    }
}
