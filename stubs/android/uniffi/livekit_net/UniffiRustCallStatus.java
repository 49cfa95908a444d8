/*
 * Stand-in for UniFFI's call status of LiveKit's livekit_net bindings: the JNA structure shape only;
 * code 0 means success. No native library is loaded.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

@Structure.FieldOrder({"code"})
public class UniffiRustCallStatus extends Structure {
    public byte code;

    public static class ByValue extends UniffiRustCallStatus implements Structure.ByValue {
    }
}
