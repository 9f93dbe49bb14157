package com.ixvoro.os.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ScrollView;

import kotlinx.coroutines.flow.StateFlowKt;

import unnamed.BackupViewModel;
import unnamed.ComposeHost;
import unnamed.ComposeLambda;
import unnamed.InstallCheck;
import unnamed.LauncherAction;
import unnamed.SessionConnector;
import unnamed.SessionState;
import unnamed.SessionTokens;
import unnamed.Transformer;
import unnamed.UploadViewModel;

/** The app's one screen: it creates the view models and the navigator and shows the main screen's sections. */
public class MainActivity extends Activity {
    /** The request code of the permission requests the backup section makes. */
    public static final int REQUEST_CODE = 1;

    public BackupViewModel backup;
    public SessionConnector session;
    public UploadViewModel install;
    public Transformer navigator;
    private ComposeHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OsApplication app = (OsApplication) getApplication();
        backup = new BackupViewModel(app);
        session = new SessionConnector();
        session.state = StateFlowKt.MutableStateFlow(new SessionState(null, false, null, null));
        session.tokenSource = new SessionTokens(app);
        install = UploadViewModel.create(this);
        navigator = new Transformer(this);
        ComposeLambda root = new ComposeLambda((byte) 1);
        root.first = session;
        root.second = backup;
        root.third = install;
        root.fourth = navigator;
        host = new ComposeHost(this, root);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(host.view);
        setContentView(scroll);
        InstallCheck.start(install);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions, the account and the folder may have changed while away.
        backup.refresh();
    }

    @Override
    protected void onDestroy() {
        host.dispose();
        backup.clear();
        session.clear();
        install.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) navigator.permissionsAnswered();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LauncherAction.FOLDER_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri tree = data.getData();
            getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            backup.setTree(tree);
        }
    }

    /** Opens a web page; without a browser nothing opens. */
    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Nothing can show the page.
        }
    }
}
