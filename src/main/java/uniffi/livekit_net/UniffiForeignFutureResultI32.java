/*
 * JNA mirror of a native struct that joins an int returnValue to a UniffiRustCallStatus;
 * UniffiByValue is the variant JNA passes by value. Every constructor route ends in the
 * two-argument one, which rejects a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * JNA uses this order for native field offsets, so returnValue must stay ahead of callStatus as in
 * the native struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultI32 extends Structure {
        public UniffiForeignFutureResultI32() {
            this(0, null, 3, null);
        }

        public UniffiForeignFutureResultI32(int returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // Throws NullPointerException when callStatus is null, since getClass needs an object.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultI32(int i, UniffiRustCallStatus.ByValue byValue, int i2, DefaultConstructorMarker defaultConstructorMarker) {
            // The mask is named i2 because i already holds the value; mask 3 yields 0 and a new
            // status object.
            this((i2 & 1) != 0 ? 0 : i, (i2 & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        public int returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultI32 implements Structure.ByValue {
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

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultI32 other) {
            this.returnValue = other.returnValue;
            // After this call both structs refer to one callStatus object, not to separate copies.
            this.callStatus = other.callStatus;
        }
}
