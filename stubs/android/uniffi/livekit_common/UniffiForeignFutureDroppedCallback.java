/*
 * Stand-in for UniFFI's JNA callback type of LiveKit's livekit_common bindings (the type only; nothing here
 * calls it and no native library is loaded).
 */
package uniffi.livekit_common;

import com.sun.jna.Callback;

public interface UniffiForeignFutureDroppedCallback extends Callback {
}
