// Stand-in for okio's ByteString factory under a renamed name.
package unnamed;

public final class ByteBlock {
    public static okio.ByteString of(byte[] bytes) {
        return okio.ByteString.of(bytes, 0, bytes.length);
    }
}
