// Stand-in for okio's Source under a renamed name: a stream of bytes read into a SegmentBuffer.
package unnamed;

public interface ReadSource {
    IoTimeout timeout();

    void close();

    long read(SegmentBuffer sink, long byteCount);
}
