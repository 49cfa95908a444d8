/*
 * Stand-in for okio's offset and count check (okio's own is not callable from Java): fails when
 * byteCount bytes from offset do not fit in size.
 */
package unnamed;

public final class Bounds {
    public static void check(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }
}
