/*
 * A JNA structure that pairs a short return value with a UniffiRustCallStatus, in the order
 * FieldOrder fixes, so the memory layout matches the native struct. Unset fields default to 0 and
 * a newly created call status. UniffiByValue is the same layout tagged ByValue, so JNA passes or
 * returns it by value instead of by pointer.
 */
package uniffi.livekit_common;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureResultI16 extends Structure {
    public short returnValue;
    public UniffiRustCallStatus.ByValue callStatus;
    
    public UniffiForeignFutureResultI16(short returnValue, UniffiRustCallStatus.ByValue callStatus) {
        super();
        this.returnValue = returnValue;
        this.callStatus = callStatus;
    }
    
    public UniffiForeignFutureResultI16() {
        this((short) 0, new UniffiRustCallStatus.ByValue());
    }

    // Fields whose bit is set in mask take their default value
    public UniffiForeignFutureResultI16(short returnValue, UniffiRustCallStatus.ByValue callStatus, int mask,
            DefaultConstructorMarker marker) {
        // For example, mask 1 gives returnValue (short) 0 with the caller's callStatus, and mask 3
        // matches the no-argument constructor.
        this((mask & 1) != 0 ? (short) 0 : returnValue,
                (mask & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
    }

    // Copies references, so afterwards this and other share one callStatus object.
    public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultI16 other) {
        returnValue = other.returnValue;
        callStatus = other.callStatus;
    }

    public static final class UniffiByValue extends UniffiForeignFutureResultI16 implements ByValue {
        public UniffiByValue(short returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super(returnValue, callStatus);
        }
        
        public UniffiByValue() {
            this((short) 0, new UniffiRustCallStatus.ByValue());
        }

        public UniffiByValue(short returnValue, UniffiRustCallStatus.ByValue callStatus, int mask,
                DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? (short) 0 : returnValue,
                    (mask & 2) != 0 ? new UniffiRustCallStatus.ByValue() : callStatus);
        }
    }
}
