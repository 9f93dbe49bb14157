// Stands in for Compose UI's AndroidComposeView and Recomposer: composes a root content lambda into plain Android
// views (LinearLayouts holding TextView, Button, CheckBox, Switch and EditText leaves) and composes it again on
// the main looper when a state it read is written.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function2;

public final class ComposeHost implements Consumer<MutableValue> {
    public final LinearLayout view;
    private final Composer composer = new Composer();
    private final LayoutNode root = new LayoutNode();
    private final Function2 content;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Set<MutableValue> reads = Collections.emptySet();
    private boolean scheduled;
    private boolean rendering;

    /** Composes content (called with the composer and the changed flags 1) into a vertical LinearLayout. */
    public ComposeHost(Context context, Function2 content) {
        this.content = content;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        root.view = view;
        Configuration config = context.getResources().getConfiguration();
        composer.locals = composer.locals.plus(AndroidLocals.resources, context.getResources())
                .plus(CompositionLocals.LocalDarkMode, (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        SnapshotObserver.addWriteListener(this);
        compose();
    }

    /** Shows content as the activity's view. */
    public static ComposeHost setContent(Activity activity, Function2 content) {
        ComposeHost host = new ComposeHost(activity, content);
        activity.setContentView(host.view);
        return host;
    }

    public void compose() {
        synchronized (this) {
            scheduled = false;
        }
        reads = SnapshotObserver.observeReads(() -> composer.composeRoot(root, () -> content.invoke(composer, 1)));
        render(root);
    }

    @Override
    public void accept(MutableValue state) {
        if (!reads.contains(state)) return;
        synchronized (this) {
            if (scheduled) return;
            scheduled = true;
        }
        handler.post(this::compose);
    }

    /** Stops composing again on writes. */
    public void dispose() {
        SnapshotObserver.removeWriteListener(this);
    }

    private void render(LayoutNode node) {
        Context context = view.getContext();
        Class<?> type = new Class<?>[]{LinearLayout.class, TextView.class, Button.class, CheckBox.class, Switch.class, EditText.class}[node.viewKind];
        if (node.view == null || node.view.getClass() != type) {
            node.view = node.viewKind == LayoutNode.LAYOUT ? new LinearLayout(context)
                    : node.viewKind == LayoutNode.TEXT ? new TextView(context)
                    : node.viewKind == LayoutNode.BUTTON ? new Button(context)
                    : node.viewKind == LayoutNode.CHECKBOX ? new CheckBox(context)
                    : node.viewKind == LayoutNode.SWITCH ? new Switch(context) : newField(context, node);
        }
        View v = node.view;
        v.setEnabled(node.enabled);
        if (node.modifier instanceof CallbackModifier) v.setOnClickListener(x -> ((CallbackModifier) node.modifier).callback.invoke(true));
        if (v instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) v;
            if (node.measurePolicy instanceof RowPolicy) {
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(((RowPolicy) node.measurePolicy).alignment.gravity);
            } else if (node != root) {
                layout.setOrientation(LinearLayout.VERTICAL);
            }
            ArrayList<View> wanted = new ArrayList<>();
            for (LayoutNode child : node.children) {
                render(child);
                wanted.add(child.view);
            }
            float spacing = node.measurePolicy instanceof RowPolicy ? ((RowPolicy) node.measurePolicy).spacing
                    : node.measurePolicy instanceof ColumnPolicy ? ((ColumnPolicy) node.measurePolicy).spacing : 0;
            sync(layout, wanted, node.children, (int) (spacing * context.getResources().getDisplayMetrics().density));
            return;
        }
        TextView text = (TextView) v;
        if (node.style != null) {
            text.setTextSize(node.style.sizeSp);
            text.setTypeface(null, node.style.bold ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (node.color != 0) text.setTextColor((int) (node.color >>> 32));
        rendering = true;
        try {
            if (!String.valueOf(node.text).contentEquals(text.getText())) text.setText(node.text);
            if (v instanceof CompoundButton) ((CompoundButton) v).setChecked(node.checked);
        } finally {
            rendering = false;
        }
        if (v instanceof EditText) {
            text.setHint(node.hint);
            int inputType = InputType.TYPE_CLASS_TEXT | (node.secret ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
            if (text.getInputType() != inputType) text.setInputType(inputType);
        } else if (v instanceof CompoundButton) {
            ((CompoundButton) v).setOnCheckedChangeListener((b, checked) -> {
                if (!rendering && node.onCheck != null) node.onCheck.accept(checked);
            });
        } else if (v instanceof Button) {
            v.setOnClickListener(b -> {
                if (node.onClick != null) node.onClick.run();
            });
        }
    }

    private EditText newField(Context context, LayoutNode node) {
        EditText field = new EditText(context);
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (!rendering && node.onText != null) node.onText.accept(s.toString());
            }
        });
        return field;
    }

    private static void sync(LinearLayout group, ArrayList<View> wanted, ArrayList<LayoutNode> nodes, int spacing) {
        boolean row = group.getOrientation() == LinearLayout.HORIZONTAL;
        for (int i = 0; i < wanted.size(); i++) {
            View child = wanted.get(i);
            UiModifier modifier = nodes.get(i).modifier instanceof CallbackModifier ? ((CallbackModifier) nodes.get(i).modifier).base : nodes.get(i).modifier;
            float weight = modifier instanceof WeightModifier ? ((WeightModifier) modifier).weight : 0;
            int width = weight > 0 && row ? 0 : modifier instanceof WidthFill || (!row && weight > 0) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, row ? weight : 0);
            if (i > 0) params.setMargins(row ? spacing : 0, row ? 0 : spacing, 0, 0);
            child.setLayoutParams(params);
            if (group.getChildAt(i) == child) continue;
            if (child.getParent() != null) ((ViewGroup) child.getParent()).removeView(child);
            group.addView(child, i);
        }
        if (group.getChildCount() > wanted.size()) group.removeViews(wanted.size(), group.getChildCount() - wanted.size());
    }
}
