// Stand-in for okio's BufferedSource under a renamed name; reads go to a real okio.BufferedSource.
package unnamed;

import java.io.IOException;

public final class BufferedReadSource {
    public final okio.BufferedSource source;

    public BufferedReadSource(okio.BufferedSource source) {
        this.source = source;
    }

    public long read(SegmentBuffer sink, long byteCount) throws IOException {
        return source.read(sink.buffer, byteCount);
    }

    public void skip(long byteCount) throws IOException {
        source.skip(byteCount);
    }

    public byte readByte() throws IOException {
        return source.readByte();
    }

    public int readInt() throws IOException {
        return source.readInt();
    }

    public IoTimeout timeout() {
        return new IoTimeout(source.timeout());
    }
}
