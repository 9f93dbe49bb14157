package unnamed;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads a header block that spans continuation frames and hands the caller only payload bytes.
 * Each frame's header and padding stay hidden from the caller.
 */
public final class ContinuationSource implements ReadSource {
    public BufferedReadSource source;
    public int length;
    public int flags;
    public int streamId;
    public int left;
    public int padding;

    @Override
    public final IoTimeout timeout() {
        return source.timeout();
    }

    @Override
    public final void close() {
    }

    @Override
    public final long read(SegmentBuffer sink, long byteCount) {
        try {
            BufferedReadSource source = this.source;
            int previousStreamId;
            int newStreamId;
            do {
                int length = this.left;
                if (length != 0) {
                    // Reads at most byteCount (and 8192) bytes per call and never past the
                    // current frame, so the next frame header is not consumed as payload.
                    long read = source.read(sink, Math.min(Math.min(8192L, byteCount), length));
                    if (read != -1L) {
                        this.left -= (int) read;
                        return read;
                    }
                    return -1L;
                }
                // The current frame is exhausted, so its padding is dropped before the flags or
                // the next header are examined.
                source.skip(padding);
                padding = 0;
                // Flag bit 0x4 ends the header block, so end of input is reported instead of
                // reading another frame.
                if ((flags & 4) != 0) {
                    return -1L;
                }
                previousStreamId = this.streamId;
                // Both fields take the 24-bit frame length; left then counts down as payload is
                // read.
                this.length = this.left = FrameUtils.readMedium(source);
                int type = source.readByte() & 0xff;
                flags = source.readByte() & 0xff;
                Logger logger = FrameReader.logger;
                if (logger.isLoggable(Level.FINE)) {
                    ByteSequence preface = FrameLog.connectionPreface;
                    logger.fine(FrameLog.formatHeader(true, this.streamId, this.length, type, flags));
                }
                // Masking clears the reserved high bit of the 31-bit stream identifier.
                newStreamId = this.streamId = source.readInt() & Integer.MAX_VALUE;
                // Only continuation frames (type 9) may follow; any other type throws.
                if (type != 9) {
                    throw new IOException(type + " != TYPE_CONTINUATION");
                }
            } while (newStreamId == previousStreamId);
            // Reached only when a continuation frame names a different stream than the frame
            // before it.
            throw new IllegalStateException("TYPE_CONTINUATION streamId changed");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
