// Stand-in for a merged library class under a renamed name: Kotlin's empty map object (INSTANCE), and Compose's
// text-field selection manager as MultiTaskLambda's id 13 cuts the selected text with it.
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;

public final class NoEffect extends AbstractMap<Object, Object> {
    public static final NoEffect INSTANCE = new NoEffect();

    public FieldValue value = new FieldValue(new StyledText(""), 0L);
    public boolean editable = true;
    public Object transformation;
    public Consumer<FieldValue> onValueChange = v -> value = v;
    public HandleState handleState = HandleState.None;
    public final EditState editState = new EditState();
    public Object clipboard;

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }

    public static FieldValue createValue(StyledText text, long selection) {
        return new FieldValue(text, selection);
    }

    public FieldValue currentValue() {
        return value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setHandleState(HandleState state) {
        handleState = state;
    }
}
