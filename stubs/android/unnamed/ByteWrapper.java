/*
 * Stand-in for the Play-services byte string that ItemPair holds: wraps a byte array.
 */
package unnamed;

public final class ByteWrapper {
    private final byte[] bytes;

    public ByteWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toBytes() {
        return bytes;
    }
}
