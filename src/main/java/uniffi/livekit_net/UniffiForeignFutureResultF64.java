/*
 * JNA mirror of a native struct that pairs a double returnValue with a UniffiRustCallStatus; the
 * base class is passed by reference and UniffiByValue by value. All constructors funnel into the
 * two-argument form, which refuses a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA reads this list to place fields in native memory, so its order must match the native struct
 * exactly.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultF64 extends Structure {
        public UniffiForeignFutureResultF64() {
            // The null is never stored, because mask 3 swaps it for a new
            // UniffiRustCallStatus.ByValue and sets returnValue to 0.0.
            this(0.0, null, 3, null);
        }

        public UniffiForeignFutureResultF64(double returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // A null callStatus makes getClass throw NullPointerException, though the fields are
            // already assigned by then.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultF64(double d, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? 0.0d : d, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        public double returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultF64 implements Structure.ByValue {
            public UniffiByValue(double d, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
                this((i & 1) != 0 ? 0.0d : d, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
            }

            public UniffiByValue() {
                this(0.0d, null, 3, null);
            }

            public UniffiByValue(double returnValue, UniffiRustCallStatus.ByValue callStatus) {
                super(returnValue, callStatus);
                callStatus.getClass();
            }
        }

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultF64 other) {
            this.returnValue = other.returnValue;
            // Reference assignment: afterwards this struct and other point at the same callStatus
            // instance.
            this.callStatus = other.callStatus;
        }
}
