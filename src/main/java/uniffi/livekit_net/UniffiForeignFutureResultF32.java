/*
 * JNA mirror of a native struct that holds a float returnValue beside a UniffiRustCallStatus; the
 * plain class goes by reference and UniffiByValue by value. Every constructor ends in the
 * two-argument one, which rejects a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Native layout follows this order, returnValue first, so it must stay in step with the native
 * struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultF32 extends Structure {
        public UniffiForeignFutureResultF32() {
            // Mask 3 replaces both arguments, giving 0.0 and a fresh UniffiRustCallStatus.ByValue
            // instead of the null passed here.
            this(0.0F, null, 3, null);
        }

        public UniffiForeignFutureResultF32(float returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // getClass on null throws NullPointerException, so a null callStatus aborts
            // construction.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultF32(float f, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? 0.0f : f, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        public float returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultF32 implements Structure.ByValue {
            public UniffiByValue(float f, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
                this((i & 1) != 0 ? 0.0f : f, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
            }

            public UniffiByValue() {
                this(0.0F, null, 3, null);
            }

            public UniffiByValue(float returnValue, UniffiRustCallStatus.ByValue callStatus) {
                super(returnValue, callStatus);
                callStatus.getClass();
            }
        }

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultF32 other) {
            this.returnValue = other.returnValue;
            // This copies the reference, so both structs then share one callStatus object.
            this.callStatus = other.callStatus;
        }
}
