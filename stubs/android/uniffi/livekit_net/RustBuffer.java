/*
 * Stand-in for UniFFI's RustBuffer of LiveKit's livekit_net bindings: the JNA structure shape only
 * (capacity, len, data); no native library is loaded.
 */
package uniffi.livekit_net;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

@Structure.FieldOrder({"capacity", "len", "data"})
public class RustBuffer extends Structure {
    public long capacity;
    public long len;
    public Pointer data;

    public static class ByValue extends RustBuffer implements Structure.ByValue {
    }
}
