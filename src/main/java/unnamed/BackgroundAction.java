/*
 * Runs one of several fixed actions against the receiver held by the CallableReference base,
 * choosing the action by the kind byte given at construction. run() casts receiver to the type
 * that its kind expects, so a kind paired with the wrong receiver fails with ClassCastException.
 * The actions include opting a view in to content capture, resetting or disabling backups, sending
 * lifecycle states through a node tree, restarting coroutine jobs on view models and connectors,
 * opening other activities and closing a work database. Most kinds return Unit.INSTANCE; kinds 0,
 * 3 and 5 return a computed value instead.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.view.View;
import android.view.contentcapture.ContentCaptureSession;

import androidx.work.impl.WorkDatabase;

import com.ixvoro.os.app.MainActivity;
import com.ixvoro.os.app.OsApplication;

import java.lang.invoke.VarHandle;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CompletableDeferred;

public final class BackgroundAction extends CallableReference implements Invokable {
    /**
     * Selects the branch in run(). Values 0 to 17 have their own case, and every other value,
     * negative ones included, falls to the default branch that closes a WorkDatabase.
     */
    public final byte kind;

    /**
     * Passes the reflective details straight to the base class and keeps only kind here.
     */
    public BackgroundAction(int arity, Object receiver, Class owner, String name, String signature, int flags, byte kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    /**
     * Each case stores its result in returnValue and breaks to the single return at the end,
     * except kind 14, which returns from inside its try and its catch.
     */
    @Override
    public final Object run() {
        Object returnValue;
        switch (kind) {
            case 0: {
                View view = (View)receiver;
                // Marks the view as important for content capture before asking it for a session.
                view.setImportantForContentCapture(1);
                ContentCaptureSession session = view.getContentCaptureSession();
                // With no session the case returns null rather than a handle, so callers must
                // expect null.
                if (session != null) {
                    ContentCaptureHandle ref = new ContentCaptureHandle((byte) 6);
                    ref.holder = session;
                    ref.owner = view;
                    // The fence orders the writes to holder and owner before the handle is
                    // published through returnValue, so another thread that receives it does not
                    // see those fields unset.
                    VarHandle.storeStoreFence();
                    returnValue = ref;
                } else {
                    returnValue = null;
                }
                break;
            }
            case 1: {
                BackupTask task = (BackupTask)receiver;
                OsApplication app = task.app;
                // The subject uid comes from the task's current state. A null uid skips only the
                // database reset; setFlag and finish() still run.
                String account = ((SubjectState)task.state.getValue()).uid;
                if (account != null) {
                    SQLiteOpenHelper helper = app.getDatabaseHelper();
                    // getClass() only forces a NullPointerException here if getDatabaseHelper()
                    // returned null; its result is not used.
                    helper.getClass();
                    SQLiteDatabase database = helper.getWritableDatabase();
                    // The uid is bound as an argument rather than joined into the SQL. This resets
                    // attempts to zero for every item of that subject whose node_id is NULL, and
                    // rows that have a node_id keep their count.
                    database.execSQL(
                        "UPDATE items SET attempts=0 WHERE subject=? AND node_id IS NULL", new String[]{account}
                    );
                }
                ContextKeys.setFlag(app, true);
                task.finish();
                returnValue = Unit.INSTANCE;
                break;
            }
            case 2: {
                BackupTask task = (BackupTask)receiver;
                // commit() writes the preference synchronously, so "enabled" is already stored as
                // false before the unique work is cancelled below.
                task.settings.prefs.edit().putBoolean("enabled", false).commit();
                OsApplication app = task.app;
                app.getClass();
                WorkScheduler worker = WorkScheduler.getInstance(app);
                worker.cancelUniqueWork("os-backup-now");
                worker.cancelUniqueWork("os-periodic-backup");
                task.finish();
                returnValue = Unit.INSTANCE;
                break;
            }
            case 3:
                returnValue = ((Provider)receiver).provide();
                break;
            case 4: {
                NodeInvalidator invalidator = (NodeInvalidator)receiver;
                // Both sets are cleared at the end of this case whichever branch ran, so a later
                // run sees only entries added after this one.
                ObjectSet visitors = invalidator.visitors;
                ObjectSet nodeSet = invalidator.nodeSet;
                NodeRoot nodeRoot = invalidator.node;
                DelegatableNode active = nodeRoot.getDelegate();
                // When the root has no active delegate there is no walk up the tree, and every
                // listener in nodeSet gets Inactive.
                if (active == null) {
                    // Every node still left in the set becomes inactive.
                    Object[] elements = nodeSet.elements;
                    // The scan reads metadata one long at a time as eight one-byte slots, low byte
                    // first. A slot byte below 128 marks a filled entry, whose element sits at
                    // index group * 8 + slot.
                    long[] metadata = nodeSet.metadata;
                    // A metadata array of length 0 or 1 gives a negative lastGroup and no scan at
                    // all; with length 4, groups 0 to 2 are read.
                    int lastGroup = metadata.length - 2;
                    if (lastGroup >= 0) {
                        int group = 0;

                        while (true) {
                            long slots = metadata[group];
                            // A group that fails this mask test is skipped without its slots being
                            // checked.
                            if (((~slots << 7) & slots & -9187201950435737472L) != -9187201950435737472L) {
                                // Gives 8 for every group before the last and 7 for the last. For
                                // group 0 with lastGroup 2, ~(-2) is 1 and 1 >>> 31 is 0; at group
                                // 2, ~0 is -1 and -1 >>> 31 is 1.
                                int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                int slot = 0;

                                while (slot < slotCount) {
                                    if (((slots & 255L) < 128L)) {
                                        ((LifecycleListener)elements[(group << 3) + slot]).onStateChanged(LifecycleState.Inactive);
                                    }

                                    // Shifting right by 8 brings the next slot's byte into the low
                                    // position for the test above.
                                    slots >>= 8;
                                    ++slot;
                                }

                                // Only the last group has fewer than 8 slots, so this break ends
                                // the scan after that group.
                                if (slotCount != 8) {
                                    break;
                                }
                            }

                            // Ends the scan when the last group was skipped by the mask test and
                            // the slot loop never ran.
                            if (group == lastGroup) {
                                break;
                            }

                            ++group;
                        }
                    }
                } else {
                    // An active delegate that is not attached takes neither path: no listener in
                    // nodeSet is notified, yet both sets are still cleared below.
                    if (active.attached) {
                        int count = 0;
                        // A delegate found in visitors is reset before its lifecycle state is
                        // read.
                        if (visitors.contains(active)) {
                            active.resetVisitor();
                        }

                        // The nearest listeners receive this state; count decides which listeners
                        // count as nearest.
                        LifecycleState state = active.getLifecycleState();
                        if (!active.chainLink.attached) {
                            Assertions.fail("visitAncestors called on an unattached node");
                        }

                        NodeChainLink node = active.chainLink;
                        // The walk starts at the delegate's own chain link inside its nearest
                        // layout node and then climbs to the parent layout nodes.
                        LayoutNode layoutNode = NodeUtils.nearestLayoutNode(active);

                        // Walks up the ancestors, passing the new state to each listener still in the set.
                        while (layoutNode != null) {
                            // 5120 is 1024 plus 4096. When neither bit is set in a layout node's
                            // aggregated child mask, that node's chain is not walked.
                            if ((((NodeChainLink)layoutNode.chain.headLink).aggregateChildMask & 5120) != 0) {
                                for (; node != null; node = node.parent) {
                                    if ((node.kindMask & 5120) != 0) {
                                        // count records how many nodes with bit 1024 have been
                                        // passed, the starting node included.
                                        if ((node.kindMask & 1024) != 0) {
                                            ++count;
                                        }

                                        if (node instanceof LifecycleListener && nodeSet.contains(node)) {
                                            // Listeners met while count is 0 or 1 get the
                                            // delegate's own state, and those met after that get
                                            // ActiveParent. For example, if the starting link has
                                            // bit 1024, count becomes 1 and it gets the state; a
                                            // parent that also has bit 1024 raises count to 2 and
                                            // gets ActiveParent.
                                            if (count <= 1) {
                                                ((LifecycleListener)node).onStateChanged(state);
                                            } else {
                                                ((LifecycleListener)node).onStateChanged(LifecycleState.ActiveParent);
                                            }

                                            // Removing each listener once it is notified keeps the
                                            // sweep below from also marking it Inactive.
                                            nodeSet.remove(node);
                                        }
                                    }
                                }
                            }

                            // Each parent layout node is entered at its chain tail. A parent with
                            // a null chain leaves node null, so nothing is visited there and the
                            // walk goes on to its parent; the loop ends when getParent() returns
                            // null.
                            layoutNode = layoutNode.getParent();
                            if (layoutNode != null) {
                                ChainHolder chain = layoutNode.chain;
                                if (chain != null) {
                                    node = (ChainTail)chain.chainNode;
                                    continue;
                                }
                            }

                            node = null;
                        }

                        // Every node still left in the set becomes inactive.
                        Object[] elements = nodeSet.elements;
                        // Only listeners that the walk did not reach are still here. The scan is
                        // the same as the one in the branch with no delegate.
                        long[] metadata = nodeSet.metadata;
                        int lastGroup = metadata.length - 2;
                        if (lastGroup >= 0) {
                            int group = 0;

                            while (true) {
                                long slots = metadata[group];
                                if (((~slots << 7) & slots & -9187201950435737472L) != -9187201950435737472L) {
                                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                    int slot = 0;

                                    while (slot < slotCount) {
                                        if (((slots & 255L) < 128L)) {
                                            ((LifecycleListener)elements[(group << 3) + slot]).onStateChanged(LifecycleState.Inactive);
                                        }

                                        slots >>= 8;
                                        ++slot;
                                    }

                                    if (slotCount != 8) {
                                        break;
                                    }
                                }

                                if (group == lastGroup) {
                                    break;
                                }

                                ++group;
                            }
                        }
                    }
                }

                // The delegate is read again here rather than reusing active. The root is released
                // when it has no delegate or when its root node is Inactive.
                if (nodeRoot.getDelegate() == null || nodeRoot.root.getLifecycleState() == LifecycleState.Inactive) {
                    nodeRoot.release();
                }

                visitors.clear();
                nodeSet.clear();
                // Clearing scheduled lets NodeInvalidator.schedule() queue a new run; until this
                // point, further calls to schedule() added nothing.
                invalidator.scheduled = false;
                returnValue = Unit.INSTANCE;
                break;
            }
            case 5:
                returnValue = DelegatableNode.of(((NodeWrapper)receiver).node);
                break;
            case 6: {
                UploadViewModel viewModel = (UploadViewModel)receiver;
                Job collectJob = viewModel.collectJob;
                // The previous collectJob is asked to stop before the new one is launched, so the
                // field refers only to the newest job.
                if (collectJob != null) {
                    collectJob.cancel(null);
                }

                viewModel.collectJob = BuildersKt.launch$default(ScopeKt.viewModelScopeOf(viewModel), null, null,
                        new UploadViewModelTask(viewModel, null, (byte) 0), 3);
                returnValue = Unit.INSTANCE;
                break;
            }
            case 7:
                ((UploadViewModel)receiver).refresh();
                returnValue = Unit.INSTANCE;
                break;
            case 8: {
                // Without the checked image manifest, a check failed: Retry runs the checks again.
                boolean checkFailed = ((FlashState)((UploadViewModel)receiver).state.getValue()).images == null;
                ((UploadViewModel)receiver).refresh();
                // checkFailed was read before refresh() ran, so it reflects the state from before
                // the refresh.
                if (checkFailed) {
                    InstallCheck.start((UploadViewModel)receiver);
                }
                returnValue = Unit.INSTANCE;
                break;
            }
            case 9: {
                UploadViewModel viewModel = (UploadViewModel)receiver;
                DownloadRequest request = ((FlashState)viewModel.state.getValue()).release;
                // Without a release request in the state nothing is launched, and any running
                // collectJob is left alone.
                if (request != null) {
                    Job collectJob = viewModel.collectJob;
                    if (collectJob != null) {
                        collectJob.cancel(null);
                    }

                    viewModel.collectJob = BuildersKt.launch$default(ScopeKt.viewModelScopeOf(viewModel), null, null,
                            new PairTask(viewModel, request, null, (byte) 12), 3);
                }

                returnValue = Unit.INSTANCE;
                break;
            }
            case 10: {
                UploadViewModel viewModel = (UploadViewModel)receiver;
                DownloadRequest request = ((FlashState)viewModel.state.getValue()).release;
                if (request != null) {
                    FastbootClient client = viewModel.fastbootClient;
                    // All three conditions must hold: a release request, a non-null fastboot
                    // client and every file of that request cached. If any one fails, the case
                    // does nothing.
                    if (client != null && viewModel.clientHelper.areAllFilesCached(request)) {
                        Job collectJob = viewModel.collectJob;
                        if (collectJob != null) {
                            collectJob.cancel(null);
                        }

                        viewModel.collectJob = BuildersKt.launch$default(ScopeKt.viewModelScopeOf(viewModel), null, null,
                                new TripleTask(viewModel, request, client, null, (byte) 7), 3);
                    }
                }

                returnValue = Unit.INSTANCE;
                break;
            }
            case 11: {
                // Kinds 11 and 12 run the same code. Completing a CompletableDeferred that is
                // already complete returns false and has no further effect.
                CompletableDeferred updateJob = ((UploadViewModel)receiver).updateJob;
                if (updateJob != null) {
                    updateJob.complete(Unit.INSTANCE);
                }

                returnValue = Unit.INSTANCE;
                break;
            }
            case 12: {
                CompletableDeferred updateJob = ((UploadViewModel)receiver).updateJob;
                if (updateJob != null) {
                    updateJob.complete(Unit.INSTANCE);
                }

                returnValue = Unit.INSTANCE;
                break;
            }
            case 13: {
                MainActivity activity = (MainActivity)receiver;
                int requestCode = MainActivity.REQUEST_CODE;
                // If the package manager has no launch intent for the account app, the fallback
                // opens a web page through openUrl instead.
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.ixvoro.account");
                if (launchIntent != null) {
                    activity.startActivity(launchIntent);
                } else {
                    activity.openUrl("https://marketplace.vendor.example/i/vendor/account-android");
                }

                returnValue = Unit.INSTANCE;
                break;
            }
            case 14: {
                Context context = (MainActivity)receiver;
                int requestCode = MainActivity.REQUEST_CODE;
                // The global setting reads as 0 when it is absent, so developer mode counts as on
                // only when the value is exactly 1. In that case the developer options screen is
                // chosen; otherwise the device info screen is.
                boolean developerMode = Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0) == 1;
                String action;
                if (developerMode) {
                    action = "android.settings.APPLICATION_DEVELOPMENT_SETTINGS";
                } else {
                    action = "android.settings.DEVICE_INFO_SETTINGS";
                }

                Intent settingsIntent = new Intent(action);

                try {
                    context.startActivity(settingsIntent);
                    returnValue = Unit.INSTANCE;
                    return returnValue;
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                    returnValue = Unit.INSTANCE;
                    return returnValue;
                }
            }
            case 15:
                ((SessionConnector)receiver).disconnect();
                returnValue = Unit.INSTANCE;
                break;
            case 16: {
                SessionConnector connector = (SessionConnector)receiver;
                Job dispatcher = connector.dispatcher;
                if (dispatcher != null) {
                    dispatcher.cancel(null);
                }

                // Uses the same restart pattern as kind 6: the old dispatcher is cancelled and
                // replaced. Kinds 16 and 17 differ only in the task kind they pass, 1 or 2.
                connector.dispatcher = BuildersKt.launch$default(ScopeKt.viewModelScopeOf(connector), null, null,
                        new SessionConnectorTask(connector, null, (byte) 1), 3);
                returnValue = Unit.INSTANCE;
                break;
            }
            case 17: {
                SessionConnector connector = (SessionConnector)receiver;
                Job dispatcher = connector.dispatcher;
                if (dispatcher != null) {
                    dispatcher.cancel(null);
                }

                connector.dispatcher = BuildersKt.launch$default(ScopeKt.viewModelScopeOf(connector), null, null,
                        new SessionConnectorTask(connector, null, (byte) 2), 3);
                returnValue = Unit.INSTANCE;
                break;
            }
            default: {
                // Cancels the database's coroutine scope, calls g(), and then closes the
                // connection pool.
                WorkDatabase database = (WorkDatabase)receiver;
                CoroutineScope scope = database.coroutineScope;
                if (scope != null) {
                    Suspend.cancel(scope, null);
                    database.g();
                    JmapRepository manager = database.connectionManager;
                    if (manager != null) {
                        ((ConnectionPool)manager.connectionManager).close();
                        returnValue = Unit.INSTANCE;
                        break;
                    }

                    // A null scope or connection manager always ends in an exception:
                    // throwUninitialized names the missing field, and the throw null after it
                    // raises NullPointerException if that call returns.
                    CloseUtils.throwUninitialized("connectionManager");
                    throw null;
                }

                CloseUtils.throwUninitialized("coroutineScope");
                throw null;
            }
        }

        return returnValue;
    }
}
