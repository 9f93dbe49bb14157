package unnamed;

import android.app.Activity;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Starts the document-tree picker; the activity keeps its answer as the backup's tree. */
public final class LauncherAction implements Function0<Object> {
    public static final int FOLDER_REQUEST = 2;
    private final Activity activity;

    public LauncherAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), FOLDER_REQUEST);
        return Unit.INSTANCE;
    }
}
