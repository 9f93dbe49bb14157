// Stand-in for OkHttp's HTTP/2 frame reader under a renamed name: its frame logger.
package unnamed;

import java.util.logging.Logger;

public final class FrameReader {
    public static final Logger logger = Logger.getLogger("okhttp3.internal.http2.Http2");
}
