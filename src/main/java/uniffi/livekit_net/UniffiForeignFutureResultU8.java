/*
 * JNA mirror of a native struct that holds an 8-bit returnValue in a byte beside a
 * UniffiRustCallStatus, by reference or by value via UniffiByValue. All constructors end in the
 * two-argument one, which rejects a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Native layout follows this order, so returnValue must stay before callStatus as in the native
 * struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultU8 extends Structure {
        public UniffiForeignFutureResultU8() {
            // Mask 3 turns the byte into 0 and the null into a new UniffiRustCallStatus.ByValue.
            this((byte) 0, null, 3, null);
        }

        public UniffiForeignFutureResultU8(byte returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // A null callStatus makes getClass throw NullPointerException.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultU8(byte b, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? (byte) 0 : b, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        // Java bytes are signed; if the native value is unsigned, use returnValue & 0xFF, because
        // 255 arrives as -1.
        public byte returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultU8 implements Structure.ByValue {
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

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultU8 other) {
            this.returnValue = other.returnValue;
            // The callStatus reference is shared, not duplicated, after this assignment.
            this.callStatus = other.callStatus;
        }
}
