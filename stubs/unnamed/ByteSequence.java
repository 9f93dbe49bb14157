// Stand-in for okio's ByteString under a renamed name; holds a real okio.ByteString.
package unnamed;

public final class ByteSequence {
    public final okio.ByteString bytes;

    public ByteSequence(okio.ByteString bytes) {
        this.bytes = bytes;
    }
}
