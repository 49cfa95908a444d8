/*
 * JNA callback that takes a text RustBuffer for the object at uniffiHandle and reports completion
 * through a void-result future callback, not a return value.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

import unnamed.CallbackException;

public interface UniffiCallbackInterfaceWsConnectionMethod0 extends Callback {
    public void callback(long uniffiHandle, RustBuffer.ByValue text, UniffiForeignFutureCompleteVoid uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFutureDroppedCallbackStruct uniffiOutReturn) throws CallbackException;
}
