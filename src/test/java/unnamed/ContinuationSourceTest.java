/*
 * Checks that a continuation source, set up as if a HEADERS frame header of stream 3 had just been
 * read, returns the header block across the frames of type 9 that follow it. Reading stops after a
 * frame with flag 4. A frame of another type, or one with another stream id, ends the read with an
 * exception.
 */
package unnamed;

import static org.junit.Assert.*;

import okio.Buffer;
import org.junit.Test;

public class ContinuationSourceTest {
    /**
     * Writes a nine-byte frame header, then the payload: 24-bit length (the high byte, then the
     * low 16 bits), type, flags and stream id. The length counts chars, so payloads must be ASCII.
     */
    private static void frame(Buffer out, int type, int flags, int streamId, String payload) {
        out.writeByte(payload.length() >>> 16).writeShort(payload.length()).writeByte(type).writeByte(flags)
                .writeInt(streamId).writeUtf8(payload);
    }

    /** A source positioned after a HEADERS frame of stream 3 whose payload ("ab" + padding) is still unread. */
    private static ContinuationSource afterHeaders(Buffer rest, String payload, int padding) throws Exception {
        // The padding is zero bytes after the payload. left and padding are set by hand to the
        // counts the source would hold once that frame header is read.
        Buffer in = new Buffer().writeUtf8(payload).write(new byte[padding]);
        in.writeAll(rest);
        ContinuationSource source = new ContinuationSource();
        source.source = new BufferedReadSource(in);
        source.streamId = 3;
        source.left = payload.length();
        source.padding = padding;
        return source;
    }

    private static String readAll(ContinuationSource source) {
        SegmentBuffer sink = new SegmentBuffer();
        // Each read asks for up to 100 bytes, and -1 means the header block has ended.
        while (source.read(sink, 100) != -1L) {
        }
        return sink.buffer.readUtf8();
    }

    @Test
    public void readsHeaderBlockAcrossContinuationFramesSkippingPadding() throws Exception {
        Buffer rest = new Buffer();
        frame(rest, 9, 0, 3, "cd");
        frame(rest, 9, 4, 3, "ef");
        rest.writeUtf8("next frame");
        ContinuationSource source = afterHeaders(rest, "ab", 2);
        // Trace: "ab" is read and two padding bytes are skipped. "cd" (flags 0) continues the
        // block and "ef" (flags 4) ends it, so "next frame" stays unread and length and flags keep
        // the last frame's values.
        assertEquals("abcdef", readAll(source));
        assertEquals(2, source.length);
        assertEquals(4, source.flags);
    }

    @Test
    public void refusesAnotherFrameTypeOrAChangedStream() throws Exception {
        Buffer data = new Buffer();
        frame(data, 0, 4, 3, "cd");
        try {
            readAll(afterHeaders(data, "ab", 0));
            fail();
        } catch (Exception e) {
            assertEquals("0 != TYPE_CONTINUATION", e.getMessage());
        }
        Buffer other = new Buffer();
        frame(other, 9, 4, 5, "cd");
        try {
            readAll(afterHeaders(other, "ab", 0));
            fail();
        } catch (Exception e) {
            assertEquals("TYPE_CONTINUATION streamId changed", e.getMessage());
        }
    }
}
