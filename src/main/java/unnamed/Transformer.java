package unnamed;

import com.ixvoro.os.app.MainActivity;

import java.util.List;

/** The main screen's navigator: what the sections open in the activity. */
public final class Transformer {
    public final MainActivity activity;
    /** Opens the document-tree picker for the Files folder. */
    public final LauncherAction folderAction;
    /** Opens the account app, or its page. */
    public final BackgroundAction accountAction;
    /** Opens the developer settings, or the device info. */
    public final BackgroundAction settingsAction;
    /** Refreshed once the permissions asked for are answered. */
    BackupViewModel asking;

    public Transformer(MainActivity activity) {
        this.activity = activity;
        folderAction = new LauncherAction(activity);
        accountAction = new BackgroundAction(0, activity, MainActivity.class, "openAccount", "openAccount()V", 0, (byte) 13);
        settingsAction = new BackgroundAction(0, activity, MainActivity.class, "openSettings", "openSettings()V", 0, (byte) 14);
    }

    public void requestPermissions(List<String> permissions, BackupViewModel backup) {
        asking = backup;
        activity.requestPermissions(permissions.toArray(new String[0]), MainActivity.REQUEST_CODE);
    }

    /** The answer to requestPermissions: a category granted now gets its run. */
    public void permissionsAnswered() {
        if (asking != null) {
            asking.backUpNow();
            asking.refresh();
        }
        asking = null;
    }
}
