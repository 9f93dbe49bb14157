package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.ixvoro.os.app.MainActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The main screen as a person sees it: its texts and controls in order, tapped and typed into by label. */
public final class Screen {
    public final MainActivity activity;

    private Screen(MainActivity activity) {
        this.activity = activity;
    }

    public static Screen start() {
        Screen screen = new Screen(Robolectric.buildActivity(MainActivity.class).setup().get());
        screen.settle();
        return screen;
    }

    private List<View> leaves(View view, List<View> into) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) leaves(((ViewGroup) view).getChildAt(i), into);
        } else if (view.getVisibility() == View.VISIBLE) {
            into.add(view);
        }
        return into;
    }

    /** One line a view: a text, [a button], [x] or [ ] a switch or box, <hint: typed> a field; (off) when disabled. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (View view : leaves(activity.findViewById(android.R.id.content), new ArrayList<>())) {
            if (!(view instanceof TextView)) continue;
            TextView text = (TextView) view;
            String line = view instanceof EditText ? "<" + text.getHint() + ": " + text.getText() + ">"
                    : view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text.getText()
                    : view instanceof Button ? "[" + text.getText() + "]" : text.getText().toString();
            lines.add(view.isEnabled() ? line : line + " (off)");
        }
        return lines;
    }

    public boolean shows(String text) {
        for (String line : lines()) if (line.contains(text)) return true;
        return false;
    }

    private TextView find(Class<?> type, String label) {
        for (View view : leaves(activity.findViewById(android.R.id.content), new ArrayList<>())) {
            if (!type.isInstance(view)) continue;
            TextView text = (TextView) view;
            if (label.contentEquals(text.getText()) || label.contentEquals(String.valueOf(text.getHint()))) return text;
        }
        throw new AssertionError("No " + type.getSimpleName() + " \"" + label + "\" on " + lines());
    }

    /** Taps the button, switch or box with this label. */
    public void tap(String label) {
        find(Button.class, label).performClick();
        settle();
    }

    /** Types text into the field with this hint. */
    public void type(String hint, String text) {
        find(EditText.class, hint).setText(text);
        settle();
    }

    /** The phone's permission dialog, answered yes to what the app asked for last, as the result of that dialog. */
    public void grant() {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]));
        settle();
    }

    /** Runs what the main looper has and gives background work a moment to answer. */
    public void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for the screen to show text. */
    public void await(String text) {
        await(() -> shows(text), "\"" + text + "\"");
    }

    public void await(BooleanSupplier condition, String what) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); settle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Waited for " + what + " on " + lines());
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
