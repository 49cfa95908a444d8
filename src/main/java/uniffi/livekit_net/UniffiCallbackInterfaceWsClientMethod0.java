/*
 * Native code calls this through JNA with url, headersJson and a raw long callback value; the void
 * return leaves uniffiFutureCallback to carry the RustBuffer result back.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

import unnamed.CallbackException;

public interface UniffiCallbackInterfaceWsClientMethod0 extends Callback {
    public void callback(long uniffiHandle, RustBuffer.ByValue url, RustBuffer.ByValue headersJson, long callback, UniffiForeignFutureCompleteRustBuffer uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFutureDroppedCallbackStruct uniffiOutReturn) throws CallbackException;
}
