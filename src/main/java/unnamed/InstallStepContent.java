/*
 * Draws the install screen body for one flash phase as a composable lambda: intro text first, then
 * a block chosen by the phase ordinal, then an optional limits caption. Values come from the
 * captured FlashState, while buttons call connect, download, flash, confirmed or reset on the
 * captured FlashController through remembered actions. Each phase renders inside its own replace
 * group with a fixed key, so switching phases swaps content instead of reusing another phase's
 * slots. The erase and backup holders gate the destructive install button.
 */
package unnamed;

import com.ixvoro.os.R;

import java.lang.invoke.VarHandle;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Renders the install step for the current flash phase from the captured state, controller and two
 * checkbox holders. Each composer group opened with startReplaceGroup must be closed by exactly one endGroup(false) on
 * every path, including nested groups.
 */
public final class InstallStepContent implements Function3 {

    /**
     * Progress snapshot: phase, step, prompt, error code, error detail and release are all read
     * from it.
     */
    public FlashState state;
    public FlashController actions;
    /**
     * When false, a limits caption is appended below whatever the current phase shows.
     */
    public boolean limitsAccepted;
    /**
     * Both holders drive the two confirmation checkboxes and decide whether the install button is
     * enabled.
     */
    public SnapshotState eraseChecked;
    public SnapshotState backupChecked;

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        FlashState state = this.state;
        FlashController actions = this.actions;
        boolean limitsAccepted = this.limitsAccepted;
        SnapshotState eraseChecked = this.eraseChecked;
        SnapshotState backupChecked = this.backupChecked;
        LayoutScope scope = (LayoutScope) scopeArg;
        Composer composer = (Composer) composerArg;
        int changed = (Integer) changedArg;
        // getClass() throws NullPointerException for a null scope before anything is drawn.
        scope.getClass();
        // When this returns false the body is skipped and composer.skipToGroupEnd() runs instead.
        if (composer.shouldExecute(changed & 1, (changed & 17) != 16)) {
            // The intro text is drawn for every phase, ahead of the per-phase block.
            UiKit.text(StringResources.string(R.string.helper_body, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, null, 0, 0, null, composer, 0, 60);
            DownloadRequest downloadRequest = state.release;
            String prompt = state.prompt;
            String errorCode = state.errorCode;
            final FlashPhase phase = state.phase;
            final StepProgress step = state.step;
            // Created only on the first composition, while the slot still holds the empty marker,
            // then stored with updateRememberedValue and reused afterwards.
            Object remembered = composer.rememberedValue();
            EmptySlot empty = SlotMarkers.EMPTY;
            if (remembered == empty) {
                remembered = new SemanticsBlock((byte) 8);
                composer.updateRememberedValue(remembered);
            }
            // One semantics modifier is shared by the status lines of several phases, while purely
            // informational captions get no modifier.
            UiModifier statusModifier = SemanticsModifiers.semantics(Modifiers.Default, (FlowCollector2) remembered);
            // Branches follow phase ordinals, not the order written in this switch; an ordinal
            // with no case opens and closes an empty group and then throws
            // NoWhenBranchMatchedException.
            switch (phase.ordinal()) {
                case 0:
                case 1:
                    composer.startReplaceGroup(472746416);
                    String connectLabel = StringResources.string(R.string.helper_connect, composer);
                    // changed(actions) makes the remembered action rebuild whenever a different
                    // controller is captured, so the button never calls an earlier controller;
                    // every button below follows the same pattern.
                    boolean connectChanged = composer.changed(actions);
                    Object connectAction = composer.rememberedValue();
                    if (connectChanged || connectAction == empty) {
                        connectAction = new BackgroundAction(0, actions, FlashController.class, "connect", "connect()V", 0, (byte) 6);
                        composer.updateRememberedValue(connectAction);
                    }
                    // Connect is enabled only in IDLE, so the other phase sharing this branch
                    // shows the button disabled.
                    UiKit.button(connectLabel, (Function0) connectAction, Sizing.fillMaxWidth, null, phase == FlashPhase.IDLE, composer, 384, 8);
                    composer.endGroup(false);
                    break;
                case 2:
                    composer.startReplaceGroup(1770408130);
                    // The release must be present in this phase; getClass() throws
                    // NullPointerException when it is null.
                    downloadRequest.getClass();
                    String name = downloadRequest.name;
                    String version = downloadRequest.version;
                    String build = downloadRequest.build;
                    String date = downloadRequest.date;
                    UiKit.text(StringResources.stringResource(R.string.install_release, new Object[]{name, version, build, date}, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, null, 0, 0, null, composer, 0, 60);
                    Suspend.showRelease(downloadRequest, composer, 0);
                    // Size is shown in whole mebibytes by integer division: 3,221,225,472 bytes
                    // gives 3072, and anything under 1,048,576 bytes shows 0.
                    AdbCommandNames.caption(StringResources.stringResource(R.string.helper_size, new Object[]{Long.valueOf(downloadRequest.totalSize() / 1048576)}, composer), null, composer, 0, 2);
                    String downloadLabel = StringResources.string(R.string.helper_download, composer);
                    boolean downloadChanged = composer.changed(actions);
                    Object downloadAction = composer.rememberedValue();
                    if (downloadChanged || downloadAction == empty) {
                        downloadAction = new BackgroundAction(0, actions, FlashController.class, "download", "download()V", 0, (byte) 9);
                        composer.updateRememberedValue(downloadAction);
                    }
                    UiKit.button(downloadLabel, (Function0) downloadAction, Sizing.fillMaxWidth, null, false, composer, 384, 24);
                    composer.endGroup(false);
                    break;
                case 3:
                    composer.startReplaceGroup(472766620);
                    // Percent uses integer math with the divisor floored at 1: 52,428,800 of
                    // 209,715,200 bytes gives 25, and with no release the divisor is 1, so the
                    // downloaded byte count times 100 is shown.
                    AdbCommandNames.caption(StringResources.stringResource(R.string.helper_downloading, new Object[]{Integer.valueOf((int) ((state.downloadedBytes * 100) / Math.max(1L, downloadRequest != null ? downloadRequest.totalSize() : 1L)))}, composer), statusModifier, composer, 0, 0);
                    composer.endGroup(false);
                    break;
                case 4:
                    composer.startReplaceGroup(1771014180);
                    UiKit.text(StringResources.string(R.string.helper_warning, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).titleStyle, null, ((ColorSet) composer.consume(ThemeLocals.colors)).errorColor, 0, null, composer, 0, 52);
                    boolean eraseValue = ((Boolean) eraseChecked.getValue()).booleanValue();
                    // Both toggles are remembered without keys, so each stays bound to the holder
                    // captured on the first composition even if the field is later replaced.
                    Object eraseToggle = composer.rememberedValue();
                    if (eraseToggle == empty) {
                        eraseToggle = new CheckToggle((byte) 4);
                        ((CheckToggle) eraseToggle).checked = eraseChecked;
                        // The fence orders the write of the checked holder before the toggle is
                        // stored with updateRememberedValue.
                        VarHandle.storeStoreFence();
                        composer.updateRememberedValue(eraseToggle);
                    }
                    Suspend.checkbox(eraseValue, (kotlin.jvm.functions.Function1) eraseToggle, StringResources.string(R.string.helper_confirm_erase, composer), composer, 48);
                    boolean backupValue = ((Boolean) backupChecked.getValue()).booleanValue();
                    Object backupToggle = composer.rememberedValue();
                    if (backupToggle == empty) {
                        backupToggle = new CheckToggle((byte) 5);
                        ((CheckToggle) backupToggle).checked = backupChecked;
                        VarHandle.storeStoreFence();
                        composer.updateRememberedValue(backupToggle);
                    }
                    Suspend.checkbox(backupValue, (kotlin.jvm.functions.Function1) backupToggle, StringResources.string(R.string.helper_confirm_backup, composer), composer, 48);
                    String installLabel = StringResources.string(R.string.helper_install, composer);
                    boolean installChanged = composer.changed(actions);
                    Object flashAction = composer.rememberedValue();
                    if (installChanged || flashAction == empty) {
                        flashAction = new BackgroundAction(0, actions, FlashController.class, "flash", "flash()V", 0, (byte) 10);
                        composer.updateRememberedValue(flashAction);
                    }
                    // Install is enabled only when both holders read true at this point.
                    UiKit.button(installLabel, (Function0) flashAction, Sizing.fillMaxWidth, ButtonVariant.DESTRUCTIVE, ((Boolean) eraseChecked.getValue()).booleanValue() && ((Boolean) backupChecked.getValue()).booleanValue(), composer, 3456, 0);
                    composer.endGroup(false);
                    break;
                case 7:
                    composer.startReplaceGroup(472796168);
                    AdbCommandNames.caption(StringResources.string(R.string.helper_reconnecting, composer), statusModifier, composer, 0, 0);
                    composer.endGroup(false);
                    break;
                case 5:
                    composer.startReplaceGroup(1771574598);
                    // Null and non-null step open different inner group keys, so the composer
                    // treats the caption as new content when a step appears or disappears.
                    if (step == null) {
                        composer.startReplaceGroup(1771574597);
                        composer.endGroup(false);
                    } else {
                        composer.startReplaceGroup(1771574598);
                        // The percent suffix is added only when total is positive: done 370 of
                        // total 1000 adds " · 37 %", while total 0 leaves just the step label.
                        String stepText = StringResources.stringResource(R.string.helper_step, new Object[]{Integer.valueOf(step.index), Integer.valueOf(step.count), step.title}, composer) + (step.total > 0 ? " \u00b7 " + (int) ((step.done * 100) / Math.max(1L, step.total)) + " %" : "");
                        AdbCommandNames.caption(stepText, statusModifier, composer, 0, 0);
                        composer.endGroup(false);
                    }
                    composer.endGroup(false);
                    break;
                case 6:
                    composer.startReplaceGroup(1771878615);
                    // areEqual accepts a null prompt; "lock" and "unlock_critical" have their own
                    // texts, and any other value, null included, falls through to the unlock text.
                    UiKit.text(StringResources.string(kotlin.jvm.internal.Intrinsics.areEqual(prompt, "lock") ? R.string.helper_confirm_lock
                            : kotlin.jvm.internal.Intrinsics.areEqual(prompt, "unlock_critical") ? R.string.helper_confirm_unlock_critical
                            : R.string.helper_confirm_unlock, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, statusModifier, 0, 0, null, composer, 0, 56);
                    String confirmedLabel = StringResources.string(R.string.helper_confirmed, composer);
                    boolean confirmedChanged = composer.changed(actions);
                    Object confirmedAction = composer.rememberedValue();
                    if (confirmedChanged || confirmedAction == empty) {
                        confirmedAction = new BackgroundAction(0, actions, FlashController.class, "confirmed", "confirmed()V", 0, (byte) 11);
                        composer.updateRememberedValue(confirmedAction);
                    }
                    UiKit.button(confirmedLabel, (Function0) confirmedAction, Sizing.fillMaxWidth, null, false, composer, 384, 24);
                    composer.endGroup(false);
                    break;
                case 8:
                    composer.startReplaceGroup(1772325263);
                    // Each branch opens one inner group, and the single endGroup after the if
                    // closes whichever was opened.
                    if (step == null) {
                        composer.startReplaceGroup(1772342591);
                    } else {
                        composer.startReplaceGroup(1772342592);
                        AdbCommandNames.caption(StringResources.stringResource(R.string.helper_step, new Object[]{Integer.valueOf(step.index), Integer.valueOf(step.count), StringResources.string(R.string.helper_on_phone, composer)}, composer), null, composer, 0, 2);
                    }
                    composer.endGroup(false);
                    // The prompt key selects what the user has to do on the phone
                    int promptText;
                    // A null key and any unrecognized key both ask the user for a system reboot.
                    if (prompt == null) {
                        promptText = R.string.prompt_reboot_system;
                    } else {
                        switch (prompt) {
                            case "reboot_to_recovery":
                                promptText = R.string.prompt_reboot_to_recovery;
                                break;
                            case "apply_from_adb":
                                promptText = R.string.prompt_apply_from_adb;
                                break;
                            case "format_data":
                                promptText = R.string.prompt_format_data;
                                break;
                            default:
                                promptText = R.string.prompt_reboot_system;
                                break;
                        }
                    }
                    UiKit.text(StringResources.string(promptText, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).titleStyle, statusModifier, 0, 0, null, composer, 0, 56);
                    String promptDoneLabel = StringResources.string(R.string.helper_prompt_done, composer);
                    boolean promptDoneChanged = composer.changed(actions);
                    Object promptDoneAction = composer.rememberedValue();
                    if (promptDoneChanged || promptDoneAction == empty) {
                        promptDoneAction = new BackgroundAction(0, actions, FlashController.class, "confirmed", "confirmed()V", 0, (byte) 12);
                        composer.updateRememberedValue(promptDoneAction);
                    }
                    UiKit.button(promptDoneLabel, (Function0) promptDoneAction, Sizing.fillMaxWidth, null, false, composer, 384, 24);
                    composer.endGroup(false);
                    break;
                case 9:
                    composer.startReplaceGroup(1772989934);
                    UiKit.text(StringResources.string(R.string.prompt_apply_from_adb, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, statusModifier, 0, 0, null, composer, 0, 56);
                    // sideloadMode picks between the sideload-mode caption and the waiting
                    // caption.
                    AdbCommandNames.caption(StringResources.string(state.sideloadMode ? R.string.helper_sideload_mode : R.string.helper_sideload_wait, composer), null, composer, 0, 2);
                    composer.endGroup(false);
                    break;
                case 10:
                    composer.startReplaceGroup(1773299996);
                    if (step == null) {
                        composer.startReplaceGroup(1773299995);
                        composer.endGroup(false);
                    } else {
                        composer.startReplaceGroup(1773299996);
                        // The step number is 1-based and points into the release's file list
                        String fileName = null;
                        if (downloadRequest != null) {
                            List files = downloadRequest.files;
                            if (files != null) {
                                // Step index 2 reads files.get(1); index 0, or an index past the
                                // end of the list, yields no file, and the name is then shown as
                                // an empty string.
                                int fileIndex = step.index - 1;
                                ImageFile file = (ImageFile) (fileIndex >= 0 && fileIndex < files.size() ? files.get(fileIndex) : null);
                                if (file != null) {
                                    fileName = file.name;
                                }
                            }
                        }
                        // The divisor is floored at 1, so a zero total cannot divide by zero: done
                        // 0 of total 0 shows 0 percent.
                        String sideloadText = StringResources.stringResource(R.string.helper_sideload, new Object[]{fileName == null ? "" : fileName, Integer.valueOf((int) ((step.done * 100) / Math.max(1L, step.total)))}, composer);
                        AdbCommandNames.caption(sideloadText, statusModifier, composer, 0, 0);
                        // Whichever inner group opens here is closed by the first endGroup below;
                        // the second closes the step group, and the one after the if closes the
                        // phase group.
                        if (state.unsignedPackage) {
                            composer.startReplaceGroup(2076495874);
                            UiKit.text(StringResources.string(R.string.helper_sideload_unsigned, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).titleStyle, null, 0, 0, null, composer, 0, 60);
                        } else {
                            composer.startReplaceGroup(-53041244);
                        }
                        composer.endGroup(false);
                        composer.endGroup(false);
                    }
                    composer.endGroup(false);
                    break;
                case 11:
                    composer.startReplaceGroup(1773666230);
                    UiKit.text(StringResources.string(R.string.helper_done, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, statusModifier, 0, 0, null, composer, 0, 56);
                    String againLabel = StringResources.string(R.string.helper_again, composer);
                    boolean againChanged = composer.changed(actions);
                    Object againAction = composer.rememberedValue();
                    if (againChanged || againAction == empty) {
                        againAction = new BackgroundAction(0, actions, FlashController.class, "reset", "reset()V", 0, (byte) 7);
                        composer.updateRememberedValue(againAction);
                    }
                    UiKit.button(againLabel, (Function0) againAction, Sizing.fillMaxWidth, ButtonVariant.SECONDARY, false, composer, 3456, 16);
                    composer.endGroup(false);
                    break;
                case 12:
                    composer.startReplaceGroup(1773958994);
                    String errorDetail = state.errorDetail;
                    // no_device, space and unsupported map to their own messages, while any other
                    // code, or none, uses the generic failure text; each message receives the
                    // detail, or an empty string when it is absent.
                    UiKit.text(StringResources.stringResource(errorCode != null ? errorCode.equals("no_device") ? R.string.helper_no_device : errorCode.equals("space") ? R.string.helper_space : errorCode.equals("unsupported") ? R.string.helper_unsupported : R.string.helper_failed : R.string.helper_failed, new Object[]{errorDetail != null ? errorDetail : ""}, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, statusModifier, ((ColorSet) composer.consume(ThemeLocals.colors)).errorColor, 0, null, composer, 0, 48);
                    // Known error codes already have their own message
                    if (errorCode == null || kotlin.collections.SetsKt.setOf("no_device", "unsupported", "space").contains(errorCode)) {
                        errorCode = null;
                    }
                    // An unrecognized code such as timeout survives the check above and is shown
                    // verbatim as a caption under the message.
                    if (errorCode == null) {
                        composer.startReplaceGroup(1774386049);
                        composer.endGroup(false);
                    } else {
                        composer.startReplaceGroup(1774386050);
                        AdbCommandNames.caption(errorCode, null, composer, 0, 2);
                        composer.endGroup(false);
                    }
                    String retryLabel = StringResources.string(R.string.retry, composer);
                    boolean retryChanged = composer.changed(actions);
                    Object retryAction = composer.rememberedValue();
                    if (retryChanged || retryAction == empty) {
                        // Retry and the done phase's again button both call reset, but each
                        // remembers its own action inside its own phase group.
                        retryAction = new BackgroundAction(0, actions, FlashController.class, "reset", "reset()V", 0, (byte) 8);
                        composer.updateRememberedValue(retryAction);
                    }
                    UiKit.button(retryLabel, (Function0) retryAction, Sizing.fillMaxWidth, ButtonVariant.SECONDARY, false, composer, 3456, 16);
                    composer.endGroup(false);
                    break;
                default:
                    composer.startReplaceGroup(472748628);
                    composer.endGroup(false);
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // A group is opened in both branches so that exactly one is closed below, whatever
            // limitsAccepted is.
            if (!limitsAccepted) {
                composer.startReplaceGroup(472886428);
                AdbCommandNames.caption(StringResources.string(R.string.helper_limits, composer), null, composer, 0, 2);
            } else {
                composer.startReplaceGroup(1774622549);
            }
            composer.endGroup(false);
        } else {
            composer.skipToGroupEnd();
        }
        return kotlin.Unit.INSTANCE;
    }
}
