/*
 * JNA callback with no payload argument; it returns void, so its RustBuffer result travels back
 * only through uniffiFutureCallback or uniffiOutReturn.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

import unnamed.CallbackException;

public interface UniffiCallbackInterfaceWsConnectionMethod1 extends Callback {
    public void callback(long uniffiHandle, UniffiForeignFutureCompleteRustBuffer uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFutureDroppedCallbackStruct uniffiOutReturn) throws CallbackException;
}
