/*
 * JNA mirror of a native struct that holds a long returnValue and a UniffiRustCallStatus, passed
 * by reference as the base class or by value as UniffiByValue. All constructors pass through the
 * two-argument one, which refuses a null callStatus.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Order here dictates native field placement and must agree with the native struct.
 */
@Structure.FieldOrder({ "returnValue", "callStatus" })
public class UniffiForeignFutureResultI64 extends Structure {
        public UniffiForeignFutureResultI64() {
            // Bits 1 and 2 are both set, so returnValue becomes 0L and callStatus a fresh ByValue,
            // not null.
            this(0L, null, 3, null);
        }

        public UniffiForeignFutureResultI64(long returnValue, UniffiRustCallStatus.ByValue callStatus) {
            super();
            this.returnValue = returnValue;
            this.callStatus = callStatus;
            // getClass on a null callStatus throws NullPointerException and ends construction.
            callStatus.getClass();
        }

        // Each bit set in the mask replaces the matching argument with its default.
        public UniffiForeignFutureResultI64(long j, UniffiRustCallStatus.ByValue byValue, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? 0L : j, (i & 2) != 0 ? new UniffiRustCallStatus.ByValue() : byValue);
        }

        public long returnValue;
        public UniffiRustCallStatus.ByValue callStatus;

        public static final class UniffiByValue extends UniffiForeignFutureResultI64 implements Structure.ByValue {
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

        public final void uniffiSetValue$livekit_uniffi_android_release(UniffiForeignFutureResultI64 other) {
            this.returnValue = other.returnValue;
            // Only the reference moves, so both instances share the same callStatus afterwards.
            this.callStatus = other.callStatus;
        }
}
