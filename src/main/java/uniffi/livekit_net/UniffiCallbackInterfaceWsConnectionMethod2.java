/*
 * JNA callback with no payload whose completion carries no value and is signalled through the
 * UniffiForeignFutureCompleteVoid callback it receives.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

import unnamed.CallbackException;

public interface UniffiCallbackInterfaceWsConnectionMethod2 extends Callback {
    public void callback(long uniffiHandle, UniffiForeignFutureCompleteVoid uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFutureDroppedCallbackStruct uniffiOutReturn) throws CallbackException;
}
