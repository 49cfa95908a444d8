/*
 * JNA mirror of a native struct that holds a byte returnValue next to a UniffiRustCallStatus, with
 * UniffiByValue as the by-value variant. Every constructor reaches the two-argument one, which
 * rejects a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA maps fields to native memory in this listed order, so it must track the native struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultI8 extends Structure {
        public UniffiForeignFutureResultI8() {
            // Mask 3 ignores both arguments: the byte becomes 0 and callStatus a newly made
            // UniffiRustCallStatus.ByValue.
            this((byte) 0, null, 3, null);
        }

        public UniffiForeignFutureResultI8(byte returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // The getClass call throws NullPointerException for a null callStatus.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultI8(byte b, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? (byte) 0 : b, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        public byte returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultI8 implements Structure.ByValue {
            public UniffiByValue(byte b, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
                this((i & 1) != 0 ? (byte) 0 : b, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
            }

            public UniffiByValue() {
                this((byte) 0, null, 3, null);
            }

            public UniffiByValue(byte returnValue, UniffiRustCallStatus.ByValue callStatus) {
                super(returnValue, callStatus);
                callStatus.getClass();
            }
        }

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultI8 other) {
            this.returnValue = other.returnValue;
            // Assigns the same callStatus reference, so later changes through either struct show
            // in both.
            this.callStatus = other.callStatus;
        }
}
