/*
 * A JNA structure that pairs a float return value with a UniffiRustCallStatus, in the order
 * FieldOrder fixes, so the memory layout matches the native struct. Unset fields default to 0.0f
 * and a newly created call status. UniffiByValue is the same layout tagged ByValue, so JNA passes
 * or returns it by value instead of by pointer.
 */
package uniffi.livekit_common;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureResultF32 extends Structure {
    public float returnValue;
    public UniffiRustCallStatus.ByValue callStatus;
    
    public UniffiForeignFutureResultF32(float returnValue, UniffiRustCallStatus.ByValue callStatus) {
        super();
        this.returnValue = returnValue;
        this.callStatus = callStatus;
    }
    
    public UniffiForeignFutureResultF32() {
        this(0.0f, new UniffiRustCallStatus.ByValue());
    }

    // Fields whose bit is set in mask take their default value
    public UniffiForeignFutureResultF32(float returnValue, UniffiRustCallStatus.ByValue callStatus, int mask,
            DefaultConstructorMarker marker) {
        // For example, mask 1 gives returnValue 0.0f with the caller's callStatus, and mask 3
        // matches the no-argument constructor.
        this((mask & 1) != 0 ? 0.0f : returnValue,
                (mask & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
    }

    // Copies references, so afterwards this and other share one callStatus object.
    public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultF32 other) {
        returnValue = other.returnValue;
        callStatus = other.callStatus;
    }

    public static final class UniffiByValue extends UniffiForeignFutureResultF32 implements ByValue {
        public UniffiByValue(float returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super(returnValue, callStatus);
        }
        
        public UniffiByValue() {
            this(0.0f, new UniffiRustCallStatus.ByValue());
        }

        public UniffiByValue(float returnValue, UniffiRustCallStatus.ByValue callStatus, int mask,
                DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? 0.0f : returnValue,
                    (mask & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
        }
    }
}
