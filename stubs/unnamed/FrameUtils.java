// Stand-in for OkHttp's HTTP/2 frame helpers under a renamed name.
package unnamed;

import java.io.IOException;

public final class FrameUtils {
    // A big-endian 24-bit value, as frame lengths are written.
    public static int readMedium(BufferedReadSource source) throws IOException {
        return (source.readByte() & 0xff) << 16 | (source.readByte() & 0xff) << 8 | (source.readByte() & 0xff);
    }
}
