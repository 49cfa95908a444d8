/*
 * JNA mirror of a native struct that pairs a RustBuffer returnValue with a UniffiRustCallStatus,
 * by reference in the base class and by value in UniffiByValue. Unlike the numeric result structs,
 * both fields must be non-null, since the two-argument constructor checks each, and the default
 * path builds a fresh object for either.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * This order fixes native offsets, so the RustBuffer must stay first to match the native struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultRustBuffer extends Structure {
        public UniffiForeignFutureResultRustBuffer() {
            // Mask 3 swaps both nulls for a new RustBuffer.ByValue and a new
            // UniffiRustCallStatus.ByValue, so the checks below pass.
            this(null, null, 3, null);
        }

        public UniffiForeignFutureResultRustBuffer(RustBuffer.ByValue returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // A null returnValue throws NullPointerException from getClass before callStatus is
            // even examined.
            returnValue.getClass();
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultRustBuffer(RustBuffer.ByValue byValue, UniffiRustCallStatus.ByValue byValue2, int i, DefaultConstructorMarker defaultConstructorMarker) {
            // Mask 1 alone, for example, builds a new RustBuffer but keeps the given byValue2 as
            // status.
            this((i & 1) != 0 ? new RustBuffer.ByValue() : byValue, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue2);
        }

        public RustBuffer.ByValue returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultRustBuffer implements Structure.ByValue {
            public UniffiByValue(RustBuffer.ByValue byValue, UniffiRustCallStatus.ByValue byValue2, int i, DefaultConstructorMarker defaultConstructorMarker) {
                this((i & 1) != 0 ? new RustBuffer.ByValue() : byValue, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue2);
            }

            public UniffiByValue() {
                this(null, null, 3, null);
            }

            public UniffiByValue(RustBuffer.ByValue returnValue, UniffiRustCallStatus.ByValue callStatus) {
                super(returnValue, callStatus);
                returnValue.getClass();
                callStatus.getClass();
            }
        }

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultRustBuffer other) {
            this.returnValue = other.returnValue;
            // Both references are shared afterwards; neither the buffer nor the status is
            // duplicated.
            this.callStatus = other.callStatus;
        }
}
