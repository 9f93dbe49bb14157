package unnamed;

import android.content.res.Resources;

import com.ixvoro.os.R;

import java.lang.invoke.VarHandle;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Renders one settings section. Kind 0 lists the backup categories, and any other kind shows the
 * remote session controls; viewModel is cast to a different type per kind.
 */
public final class SettingsContent implements Function3 {
    public Transformer navigator;
    public ValueSource uiState;
    public BaseViewModel viewModel;
    public final byte kind;

    public SettingsContent(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        EmptySlot empty = SlotMarkers.EMPTY;
        switch (kind) {
            case 0: {
                BackupViewModel backupViewModel = (BackupViewModel) this.viewModel;
                Transformer transformer = this.navigator;
                ValueSource state = this.uiState;
                Composer composer = (Composer) composerArg;
                int intValue = (Integer) changedArg;

                // The body runs only when the composer allows it; otherwise the whole group is
                // skipped.
                if (composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
                    Widgets.textLabel(StringResources.string(R.string.backup_body, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, null, 0L, 0, null, composer, 0, 60);
                    // One row per category, in list order. With an empty list only the intro text
                    // is shown.
                    for (CategoryState file : (List<CategoryState>) ((BackupUiState) state.getValue()).categories) {
                        WidthFill fillWidth = Sizing.fillMaxWidth;
                        VerticalAlign alignment = ContextKeys.centerVertically;
                        RowPolicy rowPolicy = RowLayouts.rowMeasurePolicy(Arrangements.spacedBy(12.0F), alignment, composer, 48);
                        int keyHash = Long.hashCode(composer.compoundKeyHash);
                        LocalMap localMap = composer.currentLocalMap();
                        UiModifier rowModifier = ModifierUtils.materialize(composer, fillWidth);

                        // Row node: start it, create it on insert or reuse the existing one, then
                        // set policy, locals, key hash and modifier. The column below follows the
                        // same order, and the endGroup(true) calls close the column and then this
                        // row.
                        composer.startReusableNode();
                        boolean inserting = composer.inserting;
                        Session node = LayoutNode.FACTORY;
                        if (inserting) {
                            composer.createNode(node);
                        } else {
                            composer.useNode();
                        }
                        BinaryLambda setMeasurePolicy = ContextKeys.setMeasurePolicy;
                        NodeUpdater.set(setMeasurePolicy, composer, rowPolicy);
                        BinaryLambda setLocalMap = ContextKeys.setLocalMap;
                        NodeUpdater.set(setLocalMap, composer, localMap);
                        Integer keyHashValue = keyHash;
                        BinaryLambda setKeyHash = ContextKeys.setKeyHash;
                        NodeUpdater.set(setKeyHash, composer, keyHashValue);
                        NodeUpdater.updateKeyHash(composer);
                        BinaryLambda setModifier = ContextKeys.setModifier;
                        NodeUpdater.set(setModifier, composer, rowModifier);
                        // Weight 1 with fill lets the text column take whatever width the toggle
                        // leaves.
                        WeightModifier weight = new WeightModifier(1.0f, true);

                        ColumnPolicy columnPolicy = ColumnLayouts.columnMeasurePolicy(Arrangements.top, composer);
                        int keyHash2 = Long.hashCode(composer.compoundKeyHash);
                        LocalMap localMap2 = composer.currentLocalMap();
                        UiModifier columnModifier = ModifierUtils.materialize(composer, weight);
                        composer.startReusableNode();
                        boolean inserting2 = composer.inserting;
                        if (inserting2) {
                            composer.createNode(node);
                        } else {
                            composer.useNode();
                        }
                        NodeUpdater.set(setMeasurePolicy, composer, columnPolicy);
                        NodeUpdater.set(setLocalMap, composer, localMap2);
                        NodeUpdater.set(setKeyHash, composer, Integer.valueOf(keyHash2));
                        NodeUpdater.updateKeyHash(composer);
                        NodeUpdater.set(setModifier, composer, columnModifier);
                        DataCategory category = file.category;
                        boolean enabled = file.enabled;
                        int titleRes = CategoryLabels.titleRes(category);
                        Widgets.textLabel(StringResources.string(titleRes, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).titleStyle, null, 0L, 0, null, composer, 0, 60);
                        int detailRes;
                        // Maps ordinals in DataCategory declaration order, so reordering the enum
                        // changes which detail text appears. Any other ordinal throws
                        // NoWhenBranchMatchedException.
                        switch (category.ordinal()) {
                            case 0:
                            detailRes = R.string.detail_media;
                            break;
                            case 1:
                            detailRes = R.string.detail_contacts;
                            break;
                            case 2:
                            detailRes = R.string.detail_calendar;
                            break;
                            case 3:
                            detailRes = R.string.detail_messages;
                            break;
                            case 4:
                            detailRes = R.string.detail_calls;
                            break;
                            case 5:
                            detailRes = R.string.detail_files;
                            break;
                            case 6:
                            detailRes = R.string.detail_apps;
                            break;
                            default:
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        AdbCommandNames.hintText(StringResources.string(detailRes, composer), null, composer, 0, 2);
                        if (enabled) {
                            // Each branch opens exactly one replace group, each with its own key.
                            // The shared endGroup(false) after the branch closes it, so neither
                            // side may open more or fewer.
                            composer.startReplaceGroup(-1326538073);
                            String str = file.status;
                            long lastRun = file.lastRunMillis;
                            int count = file.progressCount;
                            int statusRes;
                            // Unknown status values show the idle text. A null status throws
                            // NullPointerException, as a switch on String does.
                            switch (str) {
                                case "archived":
                                statusRes = R.string.status_archived;
                                break;
                                case "folder":
                                statusRes = R.string.status_folder;
                                break;
                                case "account":
                                statusRes = R.string.account_required;
                                break;
                                case "photos":
                                statusRes = R.string.status_photos;
                                break;
                                case "queued":
                                statusRes = R.string.status_queued;
                                break;
                                case "partial":
                                statusRes = R.string.status_partial;
                                break;
                                case "complete":
                                statusRes = R.string.status_complete;
                                break;
                                case "permission":
                                statusRes = R.string.permission_required;
                                break;
                                case "error":
                                statusRes = R.string.status_error;
                                break;
                                case "passphrase":
                                statusRes = R.string.status_passphrase;
                                break;
                                case "running":
                                statusRes = R.string.status_running;
                                break;
                                case "network":
                                statusRes = R.string.network_error;
                                break;
                                default:
                                statusRes = R.string.status_idle;
                                break;
                            }
                            String statusText = StringResources.string(statusRes, composer);
                            // Stays empty unless a last-run time is known.
                            String dateText = "";

                            String format;
                            // The progress suffix appears only for a positive count. The plural
                            // form is chosen by count, and the label and count fill its format:
                            // count 3 gives " · " followed by the plural text for 3. The else
                            // branch emits an empty group, so both paths emit one group each.
                            if (count > 0) {
                                composer.startReplaceGroup(569653083);
                                Object[] objArr = {file.progressLabel, count};
                                format = " \u00b7 " + ((Resources) composer.consume(AndroidLocals.resources)).getQuantityString(R.plurals.progress, count, Arrays.copyOf(objArr, 2));
                                composer.endGroup(false);
                            } else {
                                composer.startReplaceGroup(479463127);
                                composer.endGroup(false);
                                format = "";
                            }
                            if (lastRun > 0L) {
                                // Short date style and short time style (DateFormat.SHORT is 3).
                                dateText = " \u00b7 " + DateFormat.getDateTimeInstance(3, 3).format(new Date(lastRun));
                            }
                            // Status comes first, then the optional progress and date; each suffix
                            // starts with a middle dot.
                            AdbCommandNames.hintText(statusText + format + dateText, null, composer, 0, 2);
                        } else {
                            composer.startReplaceGroup(1827012880);
                        }
                        composer.endGroup(false);
                        composer.endGroup(true);
                        boolean checked = file.enabled;
                        // The toggle callback is rebuilt when the view model or this category
                        // state changes identity. It is also built on first composition, while the
                        // slot still holds the empty marker.
                        boolean changedInstance = composer.changedInstance(backupViewModel) | composer.changedInstance(file);
                        Object toggle = composer.rememberedValue();
                        if (changedInstance || toggle == empty) {
                            ProgressListener listener = new ProgressListener((byte) 6);
                            toggle = listener;
                            listener.first = backupViewModel;
                            listener.second = file;
                            // Orders the field writes before the callback is stored in the
                            // composer.
                            VarHandle.storeStoreFence();
                            composer.updateRememberedValue(toggle);
                        }
                        Widgets.toggleRow(checked, (FlowCollector2) toggle, StringResources.string(CategoryLabels.titleRes(category), composer), null, composer, 0);
                        // Closes the row; the buttons below sit outside it, once per category.
                        composer.endGroup(true);
                        // Allow appears only for an enabled category that lacks its grant and
                        // needs at least one permission. Every other path opens the same empty
                        // group, which is closed after the branch.
                        if (enabled && !file.granted) {
                            List required = PhoneDataRepository.getPermissionsFor(category);
                            if (!required.isEmpty()) {
                                composer.startReplaceGroup(-238278669);
                                String allow = StringResources.string(R.string.allow, composer);
                                boolean changedAllow = composer.changedInstance(transformer) | composer.changedInstance(backupViewModel) | composer.changedInstance(file);
                                Object allowLam = composer.rememberedValue();
                                if (changedAllow || allowLam == empty) {
                                    ActionLambda allowAction = new ActionLambda((byte) 1);
                                    allowLam = allowAction;
                                    allowAction.first = transformer;
                                    allowAction.second = backupViewModel;
                                    allowAction.third = file;
                                    VarHandle.storeStoreFence();
                                    composer.updateRememberedValue(allowLam);
                                }

                                Widgets.actionButton(allow, (Function0) allowLam, fillWidth, ButtonVariant.SECONDARY, false, composer, 3456, 16);
                            } else {
                                composer.startReplaceGroup(1203446732);
                            }
                        } else {
                            composer.startReplaceGroup(1203446732);
                        }

                        composer.endGroup(false);
                        // The folder button appears only for an enabled FILES category. Its label
                        // depends on whether a folder is already selected.
                        if (!enabled || category != DataCategory.FILES) {

                            composer.startReplaceGroup(1203703660);
                        } else {
                            composer.startReplaceGroup(-238270722);
                            int folderRes = ((BackupUiState) state.getValue()).folderSelected ? R.string.folder_change : R.string.folder_choose;

                            LauncherAction folderAction = (LauncherAction) transformer.folderAction;
                            Widgets.actionButton(StringResources.string(folderRes, composer), folderAction, fillWidth, ButtonVariant.SECONDARY, false, composer, 3456, 16);
                        }

                        composer.endGroup(false);
                    }
                } else {
                    composer.skipToGroupEnd();
                }

                return unit;
            }
            default: {
                // Remote session section: status text, optional error, then start or open, stop,
                // and account buttons.
                SessionConnector sessionvm = (SessionConnector) this.viewModel;
                Transformer transformer2 = this.navigator;
                ValueSource uiState2 = this.uiState;

                Composer composer = (Composer) composerArg;
                int i = (Integer) changedArg;

                if (composer.shouldExecute(i & 1, (i & 0x11) != 16)) {
                    String body = StringResources.string(R.string.remote_body, composer);
                    LocalKey typography = ThemeLocals.typography;
                    Widgets.textLabel(body, ((TypographySet) composer.consume(typography)).bodyStyle, null, 0L, 0, null, composer, 0, 60);
                    RemoteSession adbSession = ((RemoteUiState) uiState2.getValue()).session;

                    RemoteStatus status = adbSession != null ? adbSession.status : null;

                    // A null session or status maps to -1 and shows the absent text. Index 1 is
                    // running, 2 starting, 3 failed, and anything else absent.
                    int statusIndex = status == null ? -1 : RemoteStatusMappings.$SwitchMap$unnamed$RemoteStatus[status.ordinal()];
                    String sessionText = StringResources.string(statusIndex != 1
                            ? statusIndex != 2 ? statusIndex != 3 ? R.string.remote_absent : R.string.remote_failed
                            : R.string.remote_starting : R.string.remote_running, composer);
                    // Captures nothing, so it is remembered once without keys.
                    Object semanticsLam = composer.rememberedValue();
                    if (semanticsLam == empty) {
                        semanticsLam = new UnaryLambda((byte) 18);
                        composer.updateRememberedValue(semanticsLam);
                    }
                    FlowCollector2 semanticsBlock = (FlowCollector2) semanticsLam;
                    AdbCommandNames.hintText(sessionText, SemanticsModifiers.semantics(ModifierRoot.INSTANCE, semanticsBlock), composer, 0, 0);

                    Number num = ((RemoteUiState) uiState2.getValue()).errorRes;
                    // The error line appears only when errorRes is set. Its value is a string
                    // resource id, shown in the error colour.
                    if (num == null) {
                        composer.startReplaceGroup(-7615383);
                        composer.endGroup(false);
                    } else {
                        composer.startReplaceGroup(-7615382);
                        Widgets.textLabel(StringResources.string(num.intValue(), composer), ((TypographySet) composer.consume(typography)).smallStyle, null, ((ColorSet) composer.consume(ThemeLocals.colors)).errorColor, 0, null, composer, 0, 52);
                        composer.endGroup(false);
                    }

                    RemoteStatus running = RemoteStatus.RUNNING;
                    // While running, the button opens the session; otherwise it starts one. It is
                    // disabled while busy.
                    String str2 = StringResources.string(status == running ? R.string.remote_open : R.string.remote_start, composer);
                    boolean changedSession = composer.changedInstance(sessionvm);
                    Object startLamda = composer.rememberedValue();
                    // Bound to sessionvm.start and rebuilt when the view model instance changes.
                    if (changedSession || startLamda == empty) {

                        BackgroundAction start = new BackgroundAction(0, sessionvm, SessionConnector.class, "start", "start()V", 0, (byte) 16);
                        composer.updateRememberedValue(start);
                        startLamda = start;
                    }
                    Function0 startLam = (Function0) startLamda;
                    WidthFill fillWidth = Sizing.fillMaxWidth;

                    Widgets.actionButton(str2, startLam, fillWidth, null,
                    !((RemoteUiState) uiState2.getValue()).busy, composer, 384, 8);

                    // The stop button appears only while running or starting, and is disabled
                    // while busy.
                    if (status != running && status != RemoteStatus.STARTING) {
                        composer.startReplaceGroup(-7087111);
                        composer.endGroup(false);
                    } else {
                        composer.startReplaceGroup(1662335029);
                        String stopText = StringResources.string(R.string.remote_stop, composer);
                        boolean changedInstance3 = composer.changedInstance(sessionvm);
                        Object stopLam = composer.rememberedValue();
                        if (changedInstance3 || stopLam == empty) {
                            stopLam = new BackgroundAction(0, sessionvm, SessionConnector.class, "stop", "stop()V", 0, (byte) 17);
                            composer.updateRememberedValue(stopLam);
                        }
                        Function0 stopAction = (Function0) stopLam;

                        Widgets.actionButton(stopText, stopAction, fillWidth, ButtonVariant.SECONDARY,
                        !((RemoteUiState) uiState2.getValue()).busy, composer, 3456, 0);

                        composer.endGroup(false);
                    }


                    Integer errcode = ((RemoteUiState) uiState2.getValue()).errorRes;
                    // The open-account button appears only when the error is account_required;
                    // uiState is read again here.
                    if (errcode == null || errcode.intValue() != R.string.account_required) {
                        composer.startReplaceGroup(-6907559);
                    } else {
                        composer.startReplaceGroup(1662341379);

                        Widgets.actionButton(StringResources.string(R.string.open_account, composer), (BackgroundAction) transformer2.accountAction, fillWidth, ButtonVariant.SECONDARY, false, composer, 3456, 16);
                    }

                    // Closes whichever group the branch above opened.
                    composer.endGroup(false);

                } else composer.skipToGroupEnd();

                return unit;
            }
        }
    }
}
