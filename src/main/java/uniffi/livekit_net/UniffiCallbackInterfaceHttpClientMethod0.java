/*
 * Native code calls this through JNA with method, url, headersJson and bodyData as RustBuffers;
 * since it returns void, results can leave only through uniffiFutureCallback or the
 * uniffiOutReturn struct.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

import unnamed.CallbackException;

public interface UniffiCallbackInterfaceHttpClientMethod0 extends Callback {
    public void callback(long uniffiHandle, RustBuffer.ByValue method, RustBuffer.ByValue url, RustBuffer.ByValue headersJson, RustBuffer.ByValue bodyData, UniffiForeignFutureCompleteRustBuffer uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFutureDroppedCallbackStruct uniffiOutReturn) throws CallbackException;
}
