/*
 * JNA mirror of a native struct that holds a 16-bit returnValue and a UniffiRustCallStatus, passed
 * by reference or, as UniffiByValue, by value. All constructors end in the two-argument one, which
 * rejects a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA lays out fields in this order, which must match the native struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultU16 extends Structure {
        public UniffiForeignFutureResultU16() {
            // Mask 3 yields (short) 0 and a new UniffiRustCallStatus.ByValue in place of the null.
            this((short) 0, null, 3, null);
        }

        public UniffiForeignFutureResultU16(short returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // getClass throws NullPointerException on a null callStatus.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultU16(short s, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? (short) 0 : s, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        // The bits sit in a signed short; if the native side treats them as unsigned, read them
        // with returnValue & 0xFFFF, since 65535 arrives as -1.
        public short returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultU16 implements Structure.ByValue {
            public UniffiByValue(short s, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
                this((i & 1) != 0 ? (short) 0 : s, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
            }

            public UniffiByValue() {
                this((short) 0, null, 3, null);
            }

            public UniffiByValue(short returnValue, UniffiRustCallStatus.ByValue callStatus) {
                super(returnValue, callStatus);
                callStatus.getClass();
            }
        }

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultU16 other) {
            this.returnValue = other.returnValue;
            // Copies the callStatus reference, so both structs then share it.
            this.callStatus = other.callStatus;
        }
}
