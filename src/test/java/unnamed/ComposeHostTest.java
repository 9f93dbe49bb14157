/*
 * Tests ComposeHost, which runs a composable lambda against a Composer and mirrors what it emits
 * as Android views under host.view. Content is a lambda taking the composer and a changed flag,
 * and state sits in MutableValue objects; writing one that was read during composition queues
 * another pass, which runs when the main looper is idled. leaves collects the leaf views
 * depth-first so tests can index the checkbox, field and text they emitted. Each test disposes its
 * host at the end.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposeHostTest {
    /**
     * Walks children in order and adds only non-group views, so the emitted widgets come out in
     * emission order.
     */
    static List<View> leaves(View view, List<View> into) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) leaves(((ViewGroup) view).getChildAt(i), into);
        } else {
            into.add(view);
        }
        return into;
    }

    /**
     * Takes a raw Function2 so both lambdas and a ComposeLambda can be passed as content.
     */
    static ComposeHost host(Function2 content) {
        return new ComposeHost(RuntimeEnvironment.getApplication(), content);
    }

    @Test
    public void showsTextAndButtonAndComposesAgainWhenAReadStateIsWritten() {
        MutableValue count = new MutableValue(0);
        ComposeHost host = host((c, changed) -> {
            Composer composer = (Composer) c;
            // A row policy spaced by 8 and centred vertically becomes a horizontal LinearLayout;
            // endGroup(true) closes it.
            composer.startLayout(RowLayouts.rowMeasurePolicy(Arrangements.spacedBy(8), ContextKeys.centerVertically, composer, 0), null);
            composer.text("Count " + count.getValue(), ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, 0, null);
            composer.button("Add", () -> count.setValue((Integer) count.getValue() + 1), true, Sizing.fillMaxWidth);
            composer.endGroup(true);
            return Unit.INSTANCE;
        });
        LinearLayout row = (LinearLayout) host.view.getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        TextView text = (TextView) row.getChildAt(0);
        Button button = (Button) row.getChildAt(1);
        assertEquals("Count 0", text.getText().toString());
        assertEquals("Add", button.getText().toString());
        // The click writes count; idling the looper runs the recomposition it queued.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same TextView is kept and only its text changes.
        assertSame(text, row.getChildAt(0));
        assertEquals("Count 1", text.getText().toString());
        host.dispose();
    }

    @Test
    public void remembersBySlotAndForgetsGroupsThatAreLeft() {
        MutableValue branch = new MutableValue(true);
        List<Object> seen = new ArrayList<>();
        ComposeHost host = host((c, changed) -> {
            Composer composer = (Composer) c;
            // The group key depends on branch, so switching branch enters a different group.
            composer.startReplaceGroup((Boolean) branch.getValue() ? 1 : 2);
            Object value = composer.rememberedValue();
            // The first visit to a group finds EMPTY in its slot and stores a new object; later
            // visits get the stored one back.
            if (value == SlotMarkers.EMPTY) {
                value = new Object();
                composer.updateRememberedValue(value);
            }
            seen.add(value);
            // Records whether "key" differs from what this slot held before.
            seen.add(composer.changed("key"));
            composer.endGroup(false);
            composer.text(String.valueOf(branch.getValue()), null, 0, null);
            return Unit.INSTANCE;
        });
        host.compose();
        branch.setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
        branch.setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Four passes of two entries each: creation, compose(), branch false, branch true. Passes
        // 1 and 2 share the object, changed goes true then false; pass 3 gets a new object, and
        // pass 4 finds changed true again because group 1 was forgotten when left.
        assertEquals(8, seen.size());
        assertSame(seen.get(0), seen.get(2));
        assertEquals(List.of(true, false, true, true), List.of(seen.get(1), seen.get(3), seen.get(5), seen.get(7)));
        assertNotSame(seen.get(0), seen.get(4));
        assertNotSame(seen.get(4), seen.get(6));
        assertEquals("true", ((TextView) host.view.getChildAt(0)).getText().toString());
        host.dispose();
    }

    @Test
    public void togglesAndFieldsReportWhatTheUserAsksFor() {
        MutableValue checked = new MutableValue(false);
        MutableValue typed = new MutableValue("");
        ComposeHost host = host((c, changed) -> {
            Composer composer = (Composer) c;
            // Both widgets write back through the MutableValue setters.
            composer.toggle("Erase", (Boolean) checked.getValue(), checked::setValue, false, true);
            composer.textField((String) typed.getValue(), typed::setValue, "Passphrase", true, true);
            composer.text("Typed " + typed.getValue(), null, 0, null);
            return Unit.INSTANCE;
        });
        // Leaf order is checkbox, edit text, then the text.
        List<View> views = leaves(host.view, new ArrayList<>());
        ((CheckBox) views.get(0)).performClick();
        ((EditText) views.get(1)).setText("secret");
        shadowOf(Looper.getMainLooper()).idle();
        // The click and the typing both reach their state, and the recomposed text shows the typed
        // value.
        assertEquals(Boolean.TRUE, checked.getValue());
        assertTrue(((CheckBox) views.get(0)).isChecked());
        assertEquals("Typed secret", ((TextView) views.get(2)).getText().toString());
        assertEquals("Passphrase", ((EditText) views.get(1)).getHint().toString());
        host.dispose();
    }

    @Test
    public void composeLambdaBoxShowsItsIconAndItsSlotResetsTheTappedState() {
        MutableValue open = new MutableValue(false);
        // Tag 0 selects the icon-box form; second holds the open state, third the icon content and
        // fourth the trailing slot.
        ComposeLambda box = new ComposeLambda((byte) 0);
        box.second = open;
        box.third = (ComposableBlock) (c, changed) -> {
            ((Composer) c).text("Icon", null, 0, null);
            return Unit.INSTANCE;
        };
        // The slot receives a dismiss callback and shows Close only while open is true.
        box.fourth = (TrailingSlot) (dismiss, c, changed) -> {
            c.button(open.getValue().equals(true) ? "Close" : "Closed", dismiss::invoke, true, null);
        };
        ComposeHost host = host(box);
        LinearLayout node = (LinearLayout) host.view.getChildAt(0);
        assertEquals("Icon", ((TextView) node.getChildAt(0)).getText().toString());
        // Tapping the box sets open, which brings the slot's button in as the second leaf after
        // the icon text.
        node.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, open.getValue());
        Button close = (Button) leaves(host.view, new ArrayList<>()).get(1);
        assertEquals("Close", close.getText().toString());
        // The button calls dismiss, which sets open back to false.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, open.getValue());
        host.dispose();
    }
}
