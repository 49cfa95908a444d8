/*
 * JNA mirror of a native struct that pairs a 64-bit long returnValue with a UniffiRustCallStatus,
 * passed by reference or, as UniffiByValue, by value. Every constructor reaches the two-argument
 * one, which refuses a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA takes native field offsets from this order, so it must match the native struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultU64 extends Structure {
        public UniffiForeignFutureResultU64() {
            // Mask 3 gives 0L and a freshly built UniffiRustCallStatus.ByValue instead of null.
            this(0L, null, 3, null);
        }

        public UniffiForeignFutureResultU64(long returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // getClass on null throws NullPointerException, stopping construction.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultU64(long j, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? 0L : j, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        // Stored as a signed long; if treated as unsigned, Long.toUnsignedString shows the real
        // value, since the all-ones pattern reads as -1.
        public long returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultU64 implements Structure.ByValue {
            public UniffiByValue(long j, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
                this((i & 1) != 0 ? 0L : j, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
            }

            public UniffiByValue() {
                this(0L, null, 3, null);
            }

            public UniffiByValue(long returnValue, UniffiRustCallStatus.ByValue callStatus) {
                super(returnValue, callStatus);
                callStatus.getClass();
            }
        }

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultU64 other) {
            this.returnValue = other.returnValue;
            // This assigns the reference, so both structs share the same callStatus.
            this.callStatus = other.callStatus;
        }
}
