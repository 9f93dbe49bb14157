/*
 * Runs small value types and helpers under Robolectric, checking their results with worked inputs.
 * Covered are a list cursor in two modes, a comparator pair, an int progression, a byte buffer's
 * growth, an undo-like history, and instant parsing at its range limits. Equality and toString of
 * several data holders are checked, plus a no-op timeout and a delegate for text inclusion.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.RectF;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstFilesTest {
    @Test
    public void listCursorWalksAndEditsInBothModes() {
        // Both modes are held to the same expectations.
        for (byte mode = 0; mode < 2; mode++) {
            List<Object> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
            ListCursor cursor = new ListCursor(list, 0, mode);
            assertFalse(cursor.hasPrevious());
            assertEquals("a", cursor.next());
            cursor.set("A");
            assertEquals("b", cursor.next());
            // remove drops "b", the element next just returned. add then puts "x" at the cursor,
            // so the next index becomes 2.
            cursor.remove();
            cursor.add("x");
            assertEquals(Arrays.asList("A", "x", "c"), list);
            assertEquals(2, cursor.nextIndex());
            assertEquals("c", cursor.next());
            assertFalse(cursor.hasNext());
            // previous after next returns the same element.
            assertEquals("c", cursor.previous());
        }
    }

    @Test
    public void naturalOrderAndItsReverse() {
        assertTrue(NaturalOrder.NATURAL.compare(1, 2) < 0);
        assertTrue(NaturalOrder.REVERSE.compare(1, 2) > 0);
        // Each order's reversed gives back the other singleton, not a new comparator.
        assertSame(NaturalOrder.REVERSE, NaturalOrder.NATURAL.reversed());
        assertSame(NaturalOrder.NATURAL, NaturalOrder.REVERSE.reversed());
    }

    @Test
    public void progressionReturnsLastOnceThenThrows() {
        // The fields are set by hand: start 1, last 5, step 2, giving 1, 3 and 5.
        IntProgressionIterator it = new IntProgressionIterator();
        it.nextValue = 1;
        it.last = 5;
        it.step = 2;
        it.hasMore = true;
        assertEquals(1, it.nextInt());
        assertEquals(3, it.next());
        assertEquals(5, it.nextInt());
        assertFalse(it.hasNext());
        // After 5 the iterator has no more values, so nextInt throws, and remove is never
        // supported.
        assertThrows(NoSuchElementException.class, it::nextInt);
        assertThrows(UnsupportedOperationException.class, it::remove);
    }

    @Test
    public void growableBufferDoublesOrTakesTheCapacity() {
        GrowableByteBuffer buffer = new GrowableByteBuffer();
        buffer.data = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
        buffer.size = 3;
        // Capacity 8 doubled is 16, which covers 10. For 40, doubling gives 32, which is short, so
        // 40 is taken as is.
        buffer.ensureCapacity(10);
        assertEquals(16, buffer.data.length);
        buffer.ensureCapacity(40);
        assertEquals(40, buffer.data.length);
        // Only the first size bytes are copied out.
        assertArrayEquals(new byte[] {1, 2, 3}, buffer.toByteArray());
    }

    @Test
    public void historyBufferSkipsEqualReplacesSameTextAndTrims() {
        HistoryBuffer history = new HistoryBuffer();
        HistoryEntry first = new HistoryEntry(new Segment("hello"));
        history.append(first);
        // Appending the same instance again changes nothing, so the count stays at 5, not 10.
        history.append(first);
        assertEquals(5, history.totalChars);
        HistoryEntry same = new HistoryEntry(new Segment("hello"));
        // An entry with equal text replaces the head instead of stacking under it.
        history.append(same);
        assertSame(same, history.head.value);
        assertNull(history.head.older);
        char[] big = new char[100000];
        // A 100000-char entry pushes the total so high that older entries are trimmed away.
        history.append(new HistoryEntry(new Segment(new String(big))));
        assertNull(history.head.older);
    }

    @Test
    public void parsedInstantCarriesNanosAndRejectsOutOfRange() {
        ParsedInstant parsed = new ParsedInstant();
        parsed.seconds = 10;
        // Ten seconds less one nanosecond carries into the seconds: 9 s and 999999999 ns.
        parsed.nanos = -1;
        InstantValue value = parsed.toInstant();
        assertEquals(9, value.epochSeconds);
        assertEquals(999999999, value.nanos);
        parsed.seconds = InstantValue.MAX.epochSeconds;
        // A result past the largest instant gives back the MAX instance itself. Long.MAX_VALUE
        // seconds throws instead.
        parsed.nanos = 2000000000;
        assertSame(InstantValue.MAX, parsed.toInstant());
        parsed.seconds = Long.MAX_VALUE;
        assertThrows(DateTimeFormatError.class, parsed::toInstant);
    }

    @Test
    public void valueTypesCompareByTheirFields() {
        SelectionAnchor a = new SelectionAnchor();
        SelectionAnchor b = new SelectionAnchor();
        Selection selection = new Selection(a, b, false);
        // Mask 3 sets bits 0 and 1, so start and end keep the source's values and only
        // handlesCrossed comes from the argument.
        Selection copy = Selection.copy$default(selection, null, null, true, 3);
        assertSame(a, copy.start);
        assertTrue(copy.handlesCrossed);
        assertNotEquals(selection, copy);
        assertEquals(selection, Selection.copy$default(copy, null, null, false, 3));

        AnchorInfo anchor = new AnchorInfo(ResolvedTextDirection.Ltr, 3, 7L);
        assertEquals(anchor, new AnchorInfo(ResolvedTextDirection.Ltr, 3, 7L));
        assertEquals(anchor.hashCode(), new AnchorInfo(ResolvedTextDirection.Ltr, 3, 7L).hashCode());
        assertNotEquals(anchor, new AnchorInfo(ResolvedTextDirection.Rtl, 3, 7L));

        ReferenceQuad quad = new ReferenceQuad();
        ReferenceQuad other = new ReferenceQuad();
        // Two quads whose references are all unset are equal.
        assertEquals(quad, other);
        other.third = new Reference();
        assertNotEquals(quad, other);

        PointerIconType icon = new PointerIconType(65537);
        // 65537 is 2^16 + 1; the holder compares equal to, and prints as, type 1.
        assertEquals(new PointerIconType(1), icon);
        assertEquals("AndroidPointerIcon(type=1)", icon.toString());
        BytePair pair = new BytePair(300, -1);
        // 300 is stored as 44, that is 300 minus 256, as a narrowing to a byte gives.
        assertEquals(44, pair.first);
        assertEquals("FontFamily.Default", new DefaultFontFamily().toString());
    }

    @Test
    public void noTimeoutKeepsNothingAndInclusionDelegates() {
        NoTimeout timeout = new NoTimeout();
        // Both setters return the same object and keep no value.
        assertSame(timeout, timeout.timeout(5));
        assertSame(timeout, timeout.deadline(5, java.util.concurrent.TimeUnit.SECONDS));
        TextInclusionDelegate delegate = new TextInclusionDelegate();
        delegate.delegate = (segment, area) -> ((RectF) area).contains((RectF) segment);
        assertTrue(delegate.isSegmentInside(new RectF(1, 1, 2, 2), new RectF(0, 0, 5, 5)));
        assertFalse(delegate.isSegmentInside(new RectF(1, 1, 9, 2), new RectF(0, 0, 5, 5)));
        delegate.delegate = (segment, area) -> null;
        // A delegate that answers null makes isSegmentInside throw NullPointerException.
        assertThrows(NullPointerException.class, () -> delegate.isSegmentInside(new RectF(), new RectF()));
    }
}
