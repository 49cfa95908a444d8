/*
 * JNA mirror of a native struct that carries a short returnValue and a UniffiRustCallStatus, by
 * reference in the base class and by value in UniffiByValue. Each constructor path reaches the
 * two-argument form, which will not accept a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Field order sets the native memory layout, so it must mirror the native struct's declaration.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultI16 extends Structure {
        public UniffiForeignFutureResultI16() {
            this((short) 0, null, 3, null);
        }

        public UniffiForeignFutureResultI16(short returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // getClass acts as a null check here; a null callStatus throws NullPointerException.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultI16(short s, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
            // Mask 2, for example, keeps s but replaces byValue with a new status, while mask 1
            // zeroes s and keeps byValue.
            this((i & 1) != 0 ? (short) 0 : s, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        public short returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultI16 implements Structure.ByValue {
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

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultI16 other) {
            this.returnValue = other.returnValue;
            // Shares rather than clones callStatus, since only the reference is assigned.
            this.callStatus = other.callStatus;
        }
}
