// Stand-in for OkHttp's HTTP/2 constants and frame-header formatting under a renamed name.
package unnamed;

public final class FrameLog {
    public static final ByteSequence connectionPreface =
            new ByteSequence(okio.ByteString.encodeUtf8("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n"));

    private static final String[] TYPES = {"DATA", "HEADERS", "PRIORITY", "RST_STREAM", "SETTINGS",
            "PUSH_PROMISE", "PING", "GOAWAY", "WINDOW_UPDATE", "CONTINUATION"};

    public static String formatHeader(boolean inbound, int streamId, int length, int type, int flags) {
        String name = type < TYPES.length ? TYPES[type] : String.format("0x%02x", type);
        return String.format("%s 0x%08x %5d %-13s 0x%02x", inbound ? "<<" : ">>", streamId, length, name, flags);
    }
}
