/*
 * At class initialization, binds the native library and checks that its reported contract version
 * equals the expected 30, reporting any mismatch with an IllegalStateException.
 */
package uniffi.livekit_common;

import com.sun.jna.Native;

public final class IntegrityCheckingUniffiLib {
    public final native int ffi_livekit_common_uniffi_contract_version();
    
    public static final int initState;

    static {
        initState = 0;
        final IntegrityCheckingUniffiLib checkingLib = new IntegrityCheckingUniffiLib();

        // Must precede the native call below, which has no binding until registration.
        Native.register(IntegrityCheckingUniffiLib.class, UniffiHelper.libraryName());

        final int bindgenVersion = 30;
        if (bindgenVersion != checkingLib.ffi_livekit_common_uniffi_contract_version()) {
            throw new IllegalStateException("UniFFI contract version mismatch: try cleaning and rebuilding your project");
        }
    }
}
