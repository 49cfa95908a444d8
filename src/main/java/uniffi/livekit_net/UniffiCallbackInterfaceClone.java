/*
 * JNA callback that native code calls with a long handle and that returns another long handle.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

import unnamed.CallbackException;

public interface UniffiCallbackInterfaceClone extends Callback {
    public long callback(long uniffiHandle) throws CallbackException;
}
