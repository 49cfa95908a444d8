/*
 * A JNA structure that holds only a UniffiRustCallStatus, for results that carry no value, laid
 * out to match the native struct. A fresh status is the default, and uniffiSetValue takes the
 * status from another instance. UniffiByValue is the same layout tagged ByValue, so JNA passes or
 * returns it by value instead of by pointer.
 */
package uniffi.livekit_common;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Structure.FieldOrder("callStatus")
public class UniffiForeignFutureResultVoid extends Structure {
    public UniffiRustCallStatus.ByValue callStatus;
    
    public UniffiForeignFutureResultVoid(UniffiRustCallStatus.ByValue callStatus) {
        super();
        this.callStatus = callStatus;
    }
    
    public UniffiForeignFutureResultVoid() {
        this(new UniffiRustCallStatus.ByValue());
    }

    // The field takes its default value when bit 1 of mask is set
    public UniffiForeignFutureResultVoid(UniffiRustCallStatus.ByValue callStatus, int mask,
            DefaultConstructorMarker marker) {
        // Mask 1 swaps the given status for a new one, and mask 0 keeps it.
        this((mask & 1) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
    }

    /**
     * Shares other's status object rather than copying its contents.
     */
    public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultVoid other) {
        callStatus = other.callStatus;
    }

    public static final class UniffiByValue extends UniffiForeignFutureResultVoid implements ByValue {
        public UniffiByValue(UniffiRustCallStatus.ByValue callStatus) {
            super(callStatus);
        }
        
        public UniffiByValue() {
            this(new UniffiRustCallStatus.ByValue());
        }

        public UniffiByValue(UniffiRustCallStatus.ByValue callStatus, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
        }
    }
}
