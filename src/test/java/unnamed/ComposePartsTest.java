/*
 * Builds compose runtime pieces by hand, setting public fields directly, and checks each one in
 * isolation: border and layer elements with their nodes, the item matcher, slot-table moves,
 * selection ranges, semantics filtering, pointer source detection, bring-into-view geometry,
 * provided values, pager state, savers and menu click handlers. One test instead reads a layout
 * node's size, density and direction through a ComposeHost. The border, table and offset helpers
 * build the fixtures that several tests share.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.textclassifier.TextClassification;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposePartsTest {
    /**
     * Shape and border are passed through as given, so identity comparisons hold when a test
     * reuses them; the brush is a new BrushSpec on every call.
     */
    static BorderElement border(ShapeSpec shape, BorderSpec spec, long color, boolean enabled) {
        BorderElement element = new BorderElement();
        element.shape = shape;
        element.border = spec;
        element.brush = new BrushSpec(color);
        element.enabled = enabled;
        return element;
    }

    @Test
    public void borderElementCreatesFreshNodesAndUpdateReconfigures() {
        ShapeSpec shape = new ShapeSpec(4);
        BorderSpec spec = new BorderSpec(1);
        BorderElement element = border(shape, spec, 7, true);
        // create returns a new node on every call.
        BorderNode node = (BorderNode) element.create();
        assertNotSame(node, element.create());
        assertTrue(node.active && node.enabled);
        assertSame(shape, node.shape);
        // A cache set on the node survives an update from an equal element.
        node.cached = new BorderCache();
        border(shape, spec, 7, true).update(node);
        assertNotNull(node.cached);
        BorderElement wider = border(shape, new BorderSpec(2), 7, false);
        // An update from a different element copies border and enabled and drops the cache.
        wider.update(node);
        assertSame(wider.border, node.border);
        assertFalse(node.enabled);
        assertNull(node.cached);
    }

    @Test
    public void borderElementsCompareShapeAndBorderByIdentityAndBrushByValue() {
        ShapeSpec shape = new ShapeSpec(4);
        BorderSpec spec = new BorderSpec(1);
        BorderElement element = border(shape, spec, 7, true);
        assertEquals(element, border(shape, spec, 7, true));
        assertEquals(element.hashCode(), border(shape, spec, 7, true).hashCode());
        // A shape with the same radius but a different object makes the elements unequal, while
        // color 7 against 8 compares by value.
        assertNotEquals(element, border(new ShapeSpec(4), spec, 7, true));
        assertNotEquals(element, border(shape, spec, 8, true));
        assertNotEquals(element, border(shape, spec, 7, false));
    }

    @Test
    public void borderCacheComparesAllFourFields() {
        BorderCache empty = new BorderCache();
        assertEquals(empty, new BorderCache());
        // An all-null cache hashes to 0, and toString lists all four fields.
        assertEquals(0, empty.hashCode());
        BorderCache drawn = new BorderCache();
        drawn.canvas = new DrawCanvas();
        assertNotEquals(empty, drawn);
        assertEquals("BorderCache(imageBitmap=null, canvas=" + drawn.canvas + ", canvasDrawScope=null, borderPath=null)", drawn.toString());
    }

    @Test
    public void layerElementMakesANodeAndUpdatesItInPlace() {
        LayerElement element = new LayerElement();
        element.layer = new LayerHandle();
        element.enabled = true;
        LayerModifierNode node = (LayerModifierNode) element.create();
        assertSame(element.layer, node.layer);
        LayerElement other = new LayerElement();
        other.layer = new LayerHandle();
        assertNotEquals(element, other);
        // Update copies the layer and enabled, which is still false on the new element.
        other.update(node);
        assertSame(other.layer, node.layer);
        assertFalse(node.enabled);
        other.layer = element.layer;
        other.enabled = true;
        // Once layer is the same object and enabled matches, equals and hashCode agree.
        assertEquals(element, other);
        assertEquals(element.hashCode(), other.hashCode());
    }

    @Test
    public void itemMatcherMatchesEqualItemsOrItemsOfOneClass() {
        ItemMatcher matcher = new ItemMatcher();
        matcher.left = new SlotList();
        matcher.right = new SlotList();
        LayerElement layer = new LayerElement();
        layer.layer = new LayerHandle();
        matcher.left.add(layer);
        matcher.left.add(border(new ShapeSpec(1), new BorderSpec(1), 1, true));
        matcher.right.add(border(new ShapeSpec(2), new BorderSpec(2), 2, false));
        matcher.right.add(layer);
        // compareAt pairs left[i] with right[j]: the shared layer element matches, two borders
        // with different fields match by class, and a layer against a border does not.
        assertTrue(matcher.compareAt(1, 0));
        assertTrue(matcher.compareAt(0, 1));
        assertFalse(matcher.compareAt(0, 0));
        matcher.count = 1;
        assertFalse(matcher.compareAt(0, 0));
    }

    /** root(key 100) holding A (slot a), B (slots b1 b2) and C (no slots); the writer stands at A. */
    static SlotWriter table() {
        // Five ints per group; the test reads index 0 as the key, 2 as the parent and 4 as the
        // first slot index, giving keys 100, 1, 2 and 3 with slots starting at 0, 0, 1 and 3.
        SlotWriter writer = new SlotWriter(new int[]{100, 0, -1, 4, 0, 1, 0, 0, 1, 0, 2, 0, 0, 1, 1, 3, 0, 0, 1, 3},
                new Object[]{"a", "b1", "b2"});
        // The writer stands at group 1 (A) inside the root, which ends at group 4.
        writer.currentGroup = 1;
        writer.groupEnd = 4;
        // Anchors point at B (group 2) and C (group 3).
        writer.anchors.add(new Anchor(2));
        writer.anchors.add(new Anchor(3));
        return writer;
    }

    /**
     * Wraps a single int as the move's argument.
     */
    static SelectionRange offset(int offset) {
        SelectionRange args = new SelectionRange((byte) 1);
        args.text = new SpanArrays(new int[]{offset}, new Object[0]);
        return args;
    }

    @Test
    public void moveBringsALaterSiblingGroupWithItsSlotsAndAnchorsToTheCurrentGroup() {
        SlotWriter writer = table();
        // Offset 1 moves B, the sibling just after A, to A's place: keys become 100, 2, 1, 3, B's
        // two slots come first so A's slot moves to index 2, and the anchor on B follows it from 2
        // to 1.
        SlotTableMover.DEFAULT.move(offset(1), null, writer, null, null);
        int[] keys = new int[4], data = new int[4], parents = new int[4];
        for (int g = 0; g < 4; g++) {
            keys[g] = writer.groups[g * 5];
            parents[g] = writer.groups[g * 5 + 2];
            data[g] = writer.groups[g * 5 + 4];
        }
        assertArrayEquals(new int[]{100, 2, 1, 3}, keys);
        assertArrayEquals(new int[]{-1, 0, 0, 0}, parents);
        assertArrayEquals(new int[]{0, 0, 2, 3}, data);
        assertArrayEquals(new Object[]{"b1", "b2", "a"}, writer.slots);
        assertEquals(1, writer.anchors.get(0).location);
        assertEquals(3, writer.anchors.get(1).location);
    }

    @Test
    public void moveRefusesWhileInsertingOrPastTheParent() {
        SlotWriter writer = table();
        // Offset 0 moves nothing, so A's slot stays first.
        SlotTableMover.DEFAULT.move(offset(0), null, writer, null, null);
        assertEquals("a", writer.slots[0]);
        SlotWriter shorter = table();
        // With the parent ending at group 3, offset 3 points past it and is refused.
        shorter.groupEnd = 3;
        assertThrows(IllegalStateException.class, () -> SlotTableMover.DEFAULT.move(offset(3), null, shorter, null, null));
        // A move is also refused while the writer is inserting.
        writer.insertCount = 1;
        assertThrows(IllegalStateException.class, () -> SlotTableMover.DEFAULT.move(offset(1), null, writer, null, null));
    }

    @Test
    public void selectionRangeReadsItsArgumentsAndDescribesItself() {
        SelectionRange args = new SelectionRange((byte) 1);
        args.start = 1;
        args.end = 2;
        args.text = new SpanArrays(new int[]{5, 6, 7}, new Object[]{"x", "y", "z"});
        // 6 and "z" sit at indexes start and end of the two arrays.
        assertEquals(6, args.toOffset(0));
        assertEquals("z", args.item(0));
        assertEquals(1, args.toLength());
        SelectionRange info = new SelectionRange((byte) 2);
        // Only the last two characters of this text run right to left, so offset 0 reads Ltr and
        // offset 4 Rtl.
        info.text = new TextStore("ab \u05d0\u05d1");
        info.anchor = 0;
        info.start = 4;
        info.end = 9;
        assertEquals("SelectionInfo(id=1, range=(0-Ltr,4-Rtl), prevOffset=9)", info.toString());
        // Offset 3, the first right-to-left character, gives an Rtl anchor.
        assertEquals(new AnchorInfo(ResolvedTextDirection.Rtl, 3, 1L), info.toPosition(3));
        // Tag 0 describes itself as an empty string.
        assertEquals("", new SelectionRange((byte) 0).toString());
    }

    @Test
    public void filteredItemsKeepAcceptedChildIdsInOrder() {
        SemanticsEntry root = new SemanticsEntry(0, new NodeConfig());
        for (int id = 1; id <= 4; id++) root.children.add(new SemanticsEntry(id, new NodeConfig()));
        // Only even ids pass, and they stay in child order: 2 and then 4.
        FilteredItems items = new FilteredItems(root, id -> id % 2 == 0);
        assertSame(root.config, items.root);
        assertEquals(2, items.filtered.size);
        assertEquals(2, items.filtered.content[0]);
        assertEquals(4, items.filtered.content[1]);
    }

    @Test
    public void pointerSourceIsAllMouseChangesOrAMouseOrTouchpadEvent() {
        // With no MotionEvent, an empty list and a list of changes made with 2 count; adding one
        // made with 1 does not.
        assertTrue(PointerSources.isPointerSource(new PointerEvent(List.of(), null)));
        assertTrue(PointerSources.isPointerSource(new PointerEvent(List.of(new PointerInputChange(2)), null)));
        assertFalse(PointerSources.isPointerSource(new PointerEvent(List.of(new PointerInputChange(2), new PointerInputChange(1)), null)));
        // With changes made with 1 only, the event's source decides: touchscreen fails, mouse and
        // touchpad pass.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        assertFalse(PointerSources.isPointerSource(new PointerEvent(List.of(new PointerInputChange(1)), event)));
        event.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(PointerSources.isPointerSource(new PointerEvent(List.of(new PointerInputChange(1)), event)));
        event.setSource(InputDevice.SOURCE_TOUCHPAD);
        assertTrue(PointerSources.isPointerSource(new PointerEvent(List.of(new PointerInputChange(1)), event)));
    }

    @Test
    public void bringIntoViewRectIsShiftedByTheTargetsPositionOnceAllIsAttached() {
        BringIntoViewNode node = new BringIntoViewNode();
        node.coordinates = new NodeCoordinates(node, new Rectangle(10, 20, 110, 220), null);
        BringIntoViewNode child = new BringIntoViewNode();
        NodeCoordinates target = new NodeCoordinates(child, new Rectangle(15, 50, 35, 70), null);
        RectProvider rect = () -> new Rectangle(1, 2, 3, 4);
        // findNode gives null until the node is attached, has been observed and the target's node
        // is attached too.
        assertNull(BringIntoViewNode.findNode(node, target, rect));
        node.attached = true;
        assertNull(BringIntoViewNode.findNode(node, target, rect));
        node.onObserve(new ObserverScope());
        assertNull(BringIntoViewNode.findNode(node, target, rect));
        child.attached = true;
        // The requested rect (1,2,3,4) is shifted by the target's offset from the node, (15-10,
        // 50-20) = (5,30), giving (6,32,8,34).
        assertEquals(new Rectangle(6, 32, 8, 34), BringIntoViewNode.findNode(node, target, rect));
        // A provider that returns no rect gives null.
        assertNull(BringIntoViewNode.findNode(node, target, () -> null));
    }

    @Test
    public void providedValueIsNullOnlyWhenFlaggedSo() {
        ValueSource local = () -> "default";
        // Built with the third flag false the value counts as pending and returns what it was
        // given.
        ProvidedValue provided = new ProvidedValue(local, "dark", false, null, null, false);
        assertTrue(provided.pending);
        assertEquals("dark", provided.getValue());
        // With the third flag true getValue is null whatever value was passed.
        assertNull(new ProvidedValue(local, "ignored", true, null, null, false).getValue());
        // A null value without that flag makes getValue throw.
        assertThrows(IllegalStateException.class, () -> new ProvidedValue(local, null, false, null, null, false).getValue());
    }

    @Test
    public void layoutNodesReportTheirViewsDensitySizeAndDirection() {
        List<DensityHolder> nodes = new ArrayList<>();
        ComposeHost host = new ComposeHost(RuntimeEnvironment.getApplication(), (c, changed) -> {
            Composer composer = (Composer) c;
            nodes.add(composer.startLayout(BoxLayouts.boxMeasurePolicy(ContextKeys.topStart, false), null));
            composer.endGroup(true);
            return Unit.INSTANCE;
        });
        host.view.getChildAt(0).layout(0, 0, 120, 40);
        DensityHolder node = nodes.get(0);
        // Width is packed in the high 32 bits and height in the low, so 120×40 gives (120 << 32) |
        // 40.
        assertEquals((120L << 32) | 40, node.getSizeBits());
        assertEquals(host.view.getResources().getDisplayMetrics().density, node.getDensityInfo().density, 0f);
        assertEquals(LayoutDirection.Ltr, node.getLayoutDirection());
        host.dispose();
    }

    @Test
    public void scrollFlagsFollowThePositionWithinThePages() {
        PagerState state = new PagerState(0);
        assertFalse(state.isDismissible());
        assertTrue(state.canScrollForward());
        state.pageCount.setIntValue(10);
        // scale returns the part of the delta it used: all of 4.4 here, 6 of 20 once the end is
        // reached, and -10 of -30 going back.
        assertEquals(4.4f, state.scale(4.4f), 0f);
        assertEquals(4, state.maxPosition.getIntValue());
        assertTrue(state.isDismissible() && state.canScrollForward());
        assertEquals(6f, state.scale(20f), 0.001f);
        assertEquals(10, state.maxPosition.getIntValue());
        assertFalse(state.canScrollForward());
        assertEquals(-10f, state.scale(-30f), 0.001f);
        assertFalse(state.isDismissible());
    }

    @Test
    public void savedPositionRestoresAState() {
        PagerState state = new PagerState(3);
        // The saver stores only the int position, and restoring gives a state reading the same
        // position.
        Object saved = PagerState.Saver.save(state);
        assertEquals(3, saved);
        assertEquals(3, ((PagerState) PagerState.Saver.restore(saved)).maxPosition.getIntValue());
    }

    @Test
    public void saversSaveThroughTheOwnerAndRestoreThroughTheHolder() {
        // save hands the saver itself in as scope, so saving 3 gives [saver, 3]; restore runs the
        // second lambda.
        ContentCaptureHandle saver = StateFactory.create((scope, value) -> List.of(scope, value), saved -> "restored " + saved);
        assertEquals(List.of(saver, 3), saver.save(3));
        assertEquals("restored 3", saver.restore(3));
        // The default saver passes values through unchanged.
        assertEquals("kept", StateFactory.defaultState.save("kept"));
        assertEquals("kept", StateFactory.defaultState.restore("kept"));
    }

    @Test
    public void menuItemClicksDispatchTheEntryOrSendTheClassificationIntent() {
        List<Integer> sent = new ArrayList<>();
        // Tag 0 passes the entry's id to the controller's callback and reports the click as
        // handled.
        MenuItemClickHandler entry = new MenuItemClickHandler((byte) 0);
        entry.target = new MenuController(sent::add);
        entry.data = new MenuEntry(42);
        assertTrue(entry.onMenuItemClick(null));
        assertEquals(List.of(42), sent);

        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
        // Tag 1 starts the classification's intent from the target context.
        MenuItemClickHandler classified = new MenuItemClickHandler((byte) 1);
        classified.target = app;
        classified.data = new TextClassification.Builder().setText("example.com").setIntent(view).build();
        assertTrue(classified.onMenuItemClick(null));
        assertEquals(view.getData(), shadowOf(app).getNextStartedActivity().getData());
    }
}
