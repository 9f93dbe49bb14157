package unnamed;

import com.ixvoro.os.R;

import java.util.function.Supplier;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.StateFlow;

public class AdbCommandNames {
    /** The four letters of an ADB command word, such as CNXN or WRTE, or its hex value when it has none. */
    public static String name(int command) {
        char[] letters = new char[4];
        for (int i = 0; i < 4; i++) {
            letters[i] = (char) ((command >>> (8 * i)) & 0xFF);
            if (letters[i] < 'A' || letters[i] > 'Z') {
                return String.format("0x%08x", command);
            }
        }
        return new String(letters);
    }

    /**
     * The main screen: the backup settings, the passphrase, the install section and the remote session,
     * each under its title, reading the view models' states as states that compose the screen again.
     */
    public static void screen(SessionConnector session, BackupViewModel backup, UploadViewModel secondary, Transformer navigator, Composer composer, int changed) {
        ValueSource backupState = collected(backup.uiState, backup, composer);
        ValueSource remoteState = collected(session.state, session, composer);

        title(R.string.section_backup, composer);
        Integer message = ((BackupUiState) backupState.getValue()).message;
        if (message != null) {
            composer.startReplaceGroup(1);
            Widgets.textLabel(StringResources.string(message, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).smallStyle, null, ((ColorSet) composer.consume(ThemeLocals.colors)).errorColor, 0, null, composer, 0, 52);
            composer.endGroup(false);
        }
        SettingsContent backupSection = (SettingsContent) remember(composer, () -> new SettingsContent((byte) 0));
        backupSection.viewModel = backup;
        backupSection.uiState = backupState;
        backupSection.navigator = navigator;
        composer.startReplaceGroup(10);
        backupSection.invoke(null, composer, 0);
        composer.endGroup(false);
        backupActions(backup, (BackupUiState) backupState.getValue(), composer);

        title(R.string.section_passphrase, composer);
        MutableValue passphrase = (MutableValue) remember(composer, () -> new MutableValue(""));
        MutableValue shortPassphrase = (MutableValue) remember(composer, () -> new MutableValue(false));
        ScreenLambda passphraseSection = (ScreenLambda) remember(composer, () -> new ScreenLambda((byte) 0));
        passphraseSection.first = backupState;
        passphraseSection.second = passphrase;
        passphraseSection.third = backup;
        passphraseSection.fourth = shortPassphrase;
        composer.startReplaceGroup(11);
        passphraseSection.invoke(null, composer, 0);
        composer.endGroup(false);

        title(R.string.section_install, composer);
        install(secondary, backupState, navigator, composer);

        title(R.string.section_remote, composer);
        SettingsContent remoteSection = (SettingsContent) remember(composer, () -> new SettingsContent((byte) 1));
        remoteSection.viewModel = session;
        remoteSection.uiState = remoteState;
        remoteSection.navigator = navigator;
        composer.startReplaceGroup(12);
        remoteSection.invoke(null, composer, 0);
        composer.endGroup(false);
    }

    /**
     * The install section once the device check has answered: the instructions (ScreenLambda 1) and, for a
     * supported phone, the install flow for another phone over USB.
     */
    private static void install(UploadViewModel install, ValueSource backupState, Transformer navigator, Composer composer) {
        ValueSource installState = collected(install.state, install, composer);
        FlashState flash = (FlashState) installState.getValue();
        composer.startReplaceGroup(flash.release != null || flash.images != null ? 2 : 3);
        if (flash.release != null || flash.images != null) {
            ScreenLambda instructions = (ScreenLambda) remember(composer, () -> new ScreenLambda((byte) 1));
            instructions.first = installState;
            instructions.second = backupState;
            instructions.third = flash.images;
            instructions.fourth = navigator;
            instructions.invoke(LayoutScope.INSTANCE, composer, 0);
        }
        composer.endGroup(false);
        // The flow shows for this phone's release, and shows a failure of the checks.
        boolean flow = flash.release != null || flash.phase == FlashPhase.ERROR;
        composer.startReplaceGroup(flow ? 4 : 5);
        if (flow) {
            InstallStepContent steps = (InstallStepContent) remember(composer, InstallStepContent::new);
            steps.state = flash;
            steps.actions = install;
            steps.eraseChecked = (SnapshotState) remember(composer, () -> new MutableValue(false));
            steps.backupChecked = (SnapshotState) remember(composer, () -> new MutableValue(false));
            if (flash.phase != FlashPhase.CONFIRM) {
                // Each flow asks its confirmations afresh.
                steps.eraseChecked.setValue(false);
                steps.backupChecked.setValue(false);
            }
            steps.invoke(LayoutScope.INSTANCE, composer, 0);
        }
        composer.endGroup(false);
    }

    /**
     * Under the categories: reset the attempts (BackgroundAction 1) once a run has left failed files behind, and turn
     * backup off (BackgroundAction 2) while it is on.
     */
    private static void backupActions(BackupViewModel backup, BackupUiState state, Composer composer) {
        boolean failed = false;
        for (Object row : state.categories) {
            failed |= "partial".equals(((CategoryState) row).status);
        }
        composer.startReplaceGroup(state.enabled && failed ? 6 : 7);
        if (state.enabled && failed) {
            Function0 reset = (Function0) remember(composer, () -> new BackgroundAction(0, backup, BackupTask.class, "resetAttempts", "resetAttempts()V", 0, (byte) 1));
            Widgets.actionButton(StringResources.string(R.string.backup_reset_attempts, composer), reset, Sizing.fillMaxWidth, ButtonVariant.SECONDARY, false, composer, 3456, 16);
        }
        composer.endGroup(false);
        composer.startReplaceGroup(state.enabled ? 8 : 9);
        if (state.enabled) {
            Function0 disable = (Function0) remember(composer, () -> new BackgroundAction(0, backup, BackupTask.class, "disable", "disable()V", 0, (byte) 2));
            Widgets.actionButton(StringResources.string(R.string.backup_disable, composer), disable, Sizing.fillMaxWidth, ButtonVariant.SECONDARY, false, composer, 3456, 16);
        }
        composer.endGroup(false);
    }

    private static void title(int res, Composer composer) {
        Widgets.textLabel(StringResources.string(res, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).titleStyle, null, 0L, 0, null, composer, 0, 60);
    }

    static Object remember(Composer composer, Supplier<Object> make) {
        Object value = composer.rememberedValue();
        if (value == SlotMarkers.EMPTY) {
            value = make.get();
            composer.updateRememberedValue(value);
        }
        return value;
    }

    /** A state that follows flow, collected in the view model's scope from the first composition on. */
    static ValueSource collected(StateFlow<?> flow, Object viewModel, Composer composer) {
        return (ValueSource) remember(composer, () -> StateCollector.collect(flow, ScopeKt.viewModelScopeOf(viewModel)));
    }

    /** A small secondary text, also named caption and Label by its callers. */
    public static void hintText(String text, UiModifier modifier, Composer composer, int changed, int defaults) {
        Widgets.textLabel(text, ((TypographySet) composer.consume(ThemeLocals.typography)).smallStyle, (defaults & 2) != 0 ? null : modifier, 0L, 0, null, composer, 0, 56);
    }

    public static void caption(String text, UiModifier modifier, Composer composer, int changed, int defaults) {
        hintText(text, modifier, composer, changed, defaults);
    }

    public static void Label(String text, UiModifier modifier, Composer composer, int changed, int defaults) {
        hintText(text, modifier, composer, changed, defaults);
    }

    /** A text field; secret hides what is typed. */
    public static void Input(String value, FormatLambda onChange, String hint, boolean secret, UiModifier modifier, Composer composer, int changed, int defaults) {
        composer.textField(value, onChange::invoke, hint, secret, true);
    }
}
