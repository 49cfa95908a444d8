/*
 * JNA mirror of a native struct that pairs a long handle with a
 * UniffiForeignFutureDroppedCallback, the type the callback interfaces receive as uniffiOutReturn.
 * The plain class is passed by reference and UniffiByValue by value. Unlike the result structs,
 * both defaults are harmless, so nothing here rejects a null free.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA lays the fields out in native memory in this order, so the list must match the native struct
 * and change with any rename.
 */
@Structure.FieldOrder({ "handle", "free" })
public class UniffiForeignFutureDroppedCallbackStruct extends Structure {
    public UniffiForeignFutureDroppedCallbackStruct() {
        // Mask 3 sets both bits, giving handle 0 and a null free.
        this(0L, null, 3, null);
    }

    public UniffiForeignFutureDroppedCallbackStruct(long handle, UniffiForeignFutureDroppedCallback free) {
        this.handle = handle;
        this.free = free;
    }

    // Each bit set in the mask replaces the matching argument with its default.
    public UniffiForeignFutureDroppedCallbackStruct(long j, UniffiForeignFutureDroppedCallback uniffiForeignFutureDroppedCallback, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? 0L : j, (i & 2) != 0 ? null : uniffiForeignFutureDroppedCallback);
    }

    public long handle;
    public UniffiForeignFutureDroppedCallback free;

    public static final class UniffiByValue extends UniffiForeignFutureDroppedCallbackStruct implements Structure.ByValue {
        public UniffiByValue(long j, UniffiForeignFutureDroppedCallback uniffiForeignFutureDroppedCallback, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? 0L : j, (i & 2) != 0 ? null : uniffiForeignFutureDroppedCallback);
        }

        public UniffiByValue() {
            this(0L, null, 3, null);
        }

        public UniffiByValue(long handle, UniffiForeignFutureDroppedCallback free) {
            super(handle, free);
        }
    }

    // Overwrites both fields in place, so a struct JNA already holds can take the values of
    // another.
    public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureDroppedCallbackStruct other) {
        this.handle = other.handle;
        this.free = other.free;
    }
}
