/*
 * JNA mirror of a native struct that pairs a 32-bit int returnValue with a UniffiRustCallStatus;
 * UniffiByValue is the form JNA passes by value. All constructors pass through the two-argument
 * one, which rejects a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The native layout follows this list, so its order must match the native struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultU32 extends Structure {
        public UniffiForeignFutureResultU32() {
            // Both mask bits are set, so returnValue is 0 and callStatus a new ByValue.
            this(0, null, 3, null);
        }

        public UniffiForeignFutureResultU32(int returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // A null callStatus throws NullPointerException here via getClass.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultU32(int i, UniffiRustCallStatus.ByValue byValue, int i2, DefaultConstructorMarker defaultConstructorMarker) {
            this((i2 & 1) != 0 ? 0 : i, (i2 & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        // Held in a signed int; if read as unsigned, Integer.toUnsignedLong gives the true value,
        // e.g. 4294967295 arrives as -1.
        public int returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultU32 implements Structure.ByValue {
            public UniffiByValue(int i, UniffiRustCallStatus.ByValue byValue, int i2, DefaultConstructorMarker defaultConstructorMarker) {
                this((i2 & 1) != 0 ? 0 : i, (i2 & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
            }

            public UniffiByValue() {
                this(0, null, 3, null);
            }

            public UniffiByValue(int returnValue, UniffiRustCallStatus.ByValue callStatus) {
                super(returnValue, callStatus);
                callStatus.getClass();
            }
        }

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultU32 other) {
            this.returnValue = other.returnValue;
            // Only the reference is assigned, so the two structs share one callStatus.
            this.callStatus = other.callStatus;
        }
}
