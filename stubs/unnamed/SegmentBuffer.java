// Stand-in for okio's Buffer under a renamed name; the bytes live in a real okio.Buffer.
package unnamed;

public final class SegmentBuffer {
    public final okio.Buffer buffer = new okio.Buffer();
}
