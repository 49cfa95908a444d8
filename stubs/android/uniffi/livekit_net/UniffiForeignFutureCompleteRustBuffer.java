/*
 * Stand-in for UniFFI's JNA callback type of LiveKit's livekit_net bindings (the type only; nothing
 * here calls it and no native library is loaded).
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteRustBuffer extends Callback {
}
