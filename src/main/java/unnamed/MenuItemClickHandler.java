/*
 * Handles a menu click in one of two ways, chosen by kind. Kind 0 dispatches a menu entry's id on
 * its controller's action bus, and every other kind sends the intent of a text classification.
 * target and data must hold the matching types before a click, and every click reports itself as
 * handled.
 */
package unnamed;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.textclassifier.TextClassification;

public final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {
    public final byte kind;
    public Object target, data;

    public MenuItemClickHandler(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (kind != 0) {
            Context context = (Context)target;
            TextClassification classification = (TextClassification)data;
            String txt = classification.getText();
            int code;
            if (txt != null) {
                // The hash of the text becomes the PendingIntent request code, or 0 for null text.
                // Classifications with different text get separate PendingIntents, while the same
                // text reuses and updates one.
                code = txt.hashCode();
            } else {
                code = 0;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(context, code, classification.getIntent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                ActivityOptions options = ActivityOptions.makeBasic();
                if (Build.VERSION.SDK_INT >= 36) {
                    options.setPendingIntentBackgroundActivityStartMode(4);
                } else {
                    options.setPendingIntentBackgroundActivityStartMode(1);
                }

                pendingIntent.send(options.toBundle());
            } catch (PendingIntent.CanceledException e) {
                // A cancelled intent is only logged, and the click still returns true.
                Log.e("TextClassification", "error sending pendingIntent: " + pendingIntent + " error: " + e);
            }

            return true;
        } else {
            MenuController controller = (MenuController)target;
            MenuEntry entry = (MenuEntry)data;
            controller.actionBus.dispatch(entry.id);
            return true;
        }
    }
}
