/*
 * Four composable bodies sit behind one Function3, picked by the type byte fixed at construction,
 * and each reads its captured values from the untyped fields first to fourth by casting them.
 * invokeA draws a passphrase section with an input, a short-passphrase warning and a save button.
 * invokeB draws either an unsupported-device message or install steps gated by backup and
 * passphrase checks. invokeC shows a label field, and invokeD returns a modifier that animates
 * only when several visibility conditions hold. Callers must fill the fields with the types each
 * body expects before invoking it.
 */
package unnamed;

import android.os.Build;

import com.ixvoro.os.R;

import java.lang.invoke.VarHandle;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

// Composable lambda bodies, selected by type.
public final class ScreenLambda implements Function3 {
    public final byte type;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    public ScreenLambda(byte type) { this.type = type; }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        // Only 0, 1 and 2 are matched, and every other type byte falls through to invokeD; a null
        // third argument throws NullPointerException when unboxed to int.
        switch (type) {
            case 0: return invokeA((LayoutScope) arg1, (Composer) arg2, (Integer) arg3);
            case 1: return invokeB((LayoutScope) arg1, (Composer) arg2, (Integer) arg3);
            case 2: return invokeC((CardScope) arg1, (Composer) arg2, (Integer) arg3);
            default: return invokeD((ModifierScope) arg1, (Composer) arg2, (Integer) arg3);
        }
    }

    public Object invokeA(LayoutScope scope, Composer $composer, int $changed) {
            var controller = (Controller) third;
            var hasPassphrase = (SnapshotState) first;
            var passphrase = (SnapshotState) second;
            var shortPassphrase = (SnapshotState) fourth;
            // When shouldExecute declines, the composer skips to the group end and the previous
            // output stays on screen.
            if ($composer.shouldExecute($changed & 1, ($changed & 0x11) != 16)) {
                ComposeKt.Text(
                        StringResources.stringResource(
                                ((AccountState) hasPassphrase.getValue()).hasPassphrase ? R.string.passphrase_saved : R.string.passphrase_body,
                                $composer
                        ),
                        ((Palette) $composer.consume(Locals.LocalPalette)).body,
                        null,
                        0L,
                        0,
                        null,
                        $composer,
                        0,
                        60
                );
                var value = (String) passphrase.getValue();
                Object updateLabel = $composer.rememberedValue();
                // The update lambda is built only when the slot is empty, so it is made once and
                // keeps its first captured states on every later pass.
                if (updateLabel == Empty.INSTANCE) {
                    StateLambda update = new StateLambda((byte) 4);
                    updateLabel = update;
                    update.first = passphrase;
                    update.second = shortPassphrase;
                    VarHandle.storeStoreFence();
                    $composer.updateRememberedValue(updateLabel);
                }
                AdbCommandNames.Input(value, (FormatLambda) updateLabel, StringResources.stringResource(R.string.passphrase_hint, $composer), true, null, $composer, 3120, 16);
                // Both branches open a replaceable group, so the single endGroup after them always
                // has a matching start.
                if ((Boolean) shortPassphrase.getValue()) {
                    $composer.startReplaceableGroup(1604907263);
                    AdbCommandNames.Label(StringResources.stringResource(R.string.passphrase_short, $composer), null, $composer, 0, 2);
                } else {
                    $composer.startReplaceableGroup(-1787434347);
                }
                $composer.endGroup(false);
                String stringResource = StringResources.stringResource(((AccountState) hasPassphrase.getValue()).hasPassphrase ? R.string.passphrase_change : R.string.passphrase_save, $composer);
                boolean changed = $composer.changed(controller);
                Object saveAction = $composer.rememberedValue();
                // Unlike the update lambda, the save action is rebuilt whenever controller
                // changes, so it captures the current controller.
                if (changed || saveAction == Empty.INSTANCE) {
                    CaptureLambda save = new CaptureLambda((byte) 2);
                    saveAction = save;
                    save.first = controller;
                    save.second = passphrase;
                    save.third = shortPassphrase;
                    VarHandle.storeStoreFence();
                    $composer.updateRememberedValue(saveAction);
                }
                // The button is secondary once a passphrase exists and primary otherwise, and it
                // is enabled only for non-empty text: "" disables it, "a" enables it.
                ComposeKt.Button(stringResource, (ComposableFunction) saveAction, Modifiers.Default, ((AccountState) hasPassphrase.getValue()).hasPassphrase ? ButtonVariant.SECONDARY : ButtonVariant.PRIMARY, ((String) passphrase.getValue()).length() > 0, $composer, 384, 0);
            } else $composer.skipToGroupEnd();
            return Unit.INSTANCE;
    }

    public Object invokeB(LayoutScope scope, Composer composer, int changed) {
            var releaseState = (SnapshotState) first;
            var manifest = (ImageManifest) third;
            var steps = (Transformer) fourth;
            var state = (SnapshotState) second;
            // If the caller left the scope bits of mask 6 clear, they are filled in here: 4 when
            // scope changed, 2 when not.
            if ((changed & 6) == 0) changed |= composer.changedInstance(scope) ? 4 : 2;
            if (composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
                DownloadRequest download = ((FlashState) releaseState.getValue()).release;
                // With no release, this branch shows install_unsupported with Build.MODEL and then
                // lists the manifest's releases.
                if (download == null) {
                    composer.startReplaceableGroup(-807240744);
                    ComposeKt.Text(StringResources.stringResource(R.string.install_unsupported, new Object[]{Build.MODEL}, composer), ((Palette) composer.consume(Locals.LocalPalette)).body, null, 0L, 0, null, composer, 0, 60);
                    List releases = manifest.releases;
                    Object rememberedValue = composer.rememberedValue();
                    // The formatter used to join the release list is remembered once and reused on
                    // later passes.
                    if (rememberedValue == Empty.INSTANCE) {
                        rememberedValue = new MappingLambda((byte) 9);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    AdbCommandNames.Label(StringResources.stringResource(R.string.install_supported,
                            new Object[]{ListPartitioner.joinToString(releases, null, null, null, (FormatLambda) rememberedValue, 31)}, composer),
                            null, composer, 0, 2);
                    composer.endGroup(false);
                } else {
                    composer.startReplaceableGroup(-806962457);
                    ComposeKt.Text(StringResources.stringResource(R.string.install_release, new Object[]{download.name, download.version, download.build, download.date}, composer), ((Palette) composer.consume(Locals.LocalPalette)).body, null, 0L, 0, null, composer, 0, 60);
                    Suspend.showRelease(download, composer, 0);
                    // Backup is ready when it is enabled, a passphrase is set and every included item has a finished status.
                    boolean backupReady;
                    if (((AccountState) state.getValue()).backupEnabled && ((AccountState) state.getValue()).hasPassphrase) {
                        // With no included items the loop below never runs and backupReady stays true.
                        // Backup then counts as ready if it is enabled and has a passphrase.
                        ArrayList included = new ArrayList<>();
                        for (Object item : ((AccountState) state.getValue()).items) {
                            if (((BackupItem) item).included) {
                                included.add(item);
                            }
                        }
                        backupReady = true;
                        int size = included.size();
                        // For example, included items with statuses complete and then pending give
                        // false at the second item, and the loop stops there.
                        for (int index = 0; index < size; index++) {
                            BackupItem item = (BackupItem) included.get(index);
                            if (!CollectionsKt.listOf(new String[]{"complete", "archived", "photos"}).contains(item.status)) {
                                backupReady = false;
                                break;
                            }
                        }
                    } else {
                        backupReady = false;
                    }
                    // The backup and passphrase checks are drawn separately, so the passphrase can
                    // show as done while the backup does not.
                    Suspend.showCheck(backupReady, StringResources.stringResource(R.string.check_backup, composer), composer, 0);
                    Suspend.showCheck(((AccountState) state.getValue()).hasPassphrase, StringResources.stringResource(R.string.check_passphrase, composer), composer, 0);
                    AdbCommandNames.Label(StringResources.stringResource(R.string.install_steps, composer), null, composer, 0, 2);
                    ComposeKt.Button(StringResources.stringResource(R.string.developer_settings, composer), (BackgroundAction) steps.settingsAction, Modifiers.Default, ButtonVariant.SECONDARY, false, composer, 3456, 16);
                    // The product is form-encoded in UTF-8 so that spaces and reserved characters
                    // survive in the query; "a b" becomes "a+b".
                    String url = "https://downloads.example/install?product=" + URLEncoder.encode(download.product, kotlin.text.Charsets.UTF_8);
                    AdbCommandNames.Label(StringResources.stringResource(R.string.install_computer, new Object[]{url}, composer), null, composer, 0, 2);
                    // changed & 14 passes only the scope's bits on to showLink.
                    Suspend.showLink(scope, url, composer, changed & 14);
                    AdbCommandNames.Label(StringResources.stringResource(R.string.install_other_phone, composer), null, composer, 0, 2);
                    // The backup-first warning appears only when backupReady is false, and the
                    // other branch opens an empty group so starts and ends stay paired.
                    if (!backupReady) {
                        composer.startReplaceableGroup(-2104207222);
                        AdbCommandNames.Label(StringResources.stringResource(R.string.install_backup_first, composer), null, composer, 0, 2);
                    } else composer.startReplaceableGroup(-805862546);
                    composer.endGroup(false);
                    // This second endGroup closes the group opened before the release text in this
                    // branch.
                    composer.endGroup(false);
                }
            } else composer.skipToGroupEnd();
            return Unit.INSTANCE;
    }

    public Object invokeC(CardScope scope, Composer $composer, int $changed) {
            var label = (Function2) third;
            var host = (LabelState) first;
            var provider = (Function3) second;
            var function0 = (ComposableFunction) fourth;
            // As in the other bodies, the scope bits are filled in only when the caller left them
            // clear: 4 for a changed scope, 2 otherwise.
            if (($changed & 6) == 0) $changed |= $composer.changedInstance(scope) ? 4 : 2;
            if ($composer.shouldExecute($changed & 1, ($changed & 19) != 18)) {
                // The label is itself composable, so it is called with this composer and 0 as its
                // change flags.
                String labelText = (String) label.invoke($composer, Integer.valueOf(0));
                // A blank label only logs a warning and is still passed on and shown.
                if (StringsKt.isBlank(labelText)) Log.warn("Label must not be blank");
                // getClass() throws NullPointerException if host is null.
                host.getClass();
                // The shift moves the scope's bits from mask 14 into mask 7168; for example,
                // $changed 4 becomes 2048.
                Suspend.labelField.show(labelText, Boolean.TRUE, scope, provider, function0, $composer, (($changed << 9) & 7168));
            } else $composer.skipToGroupEnd();
            return Unit.INSTANCE;
    }

    public Object invokeD(ModifierScope scope, Composer composer, int i) {
            var visibility = (Visibility) first;
            var modifier = (ClipShape) third;
            var layout = (Layout) second;
            long duration = layout.duration;
            var progress = (ProgressHolder) fourth;
            // This outer group wraps both result branches and is closed just before the return.
            composer.startReplaceableGroup(-84507373);
            boolean booleanValue = (Boolean) composer.consume(CompositionLocals.LocalDarkMode);
            boolean changed = composer.changed(booleanValue);
            Object remembered = composer.rememberedValue();
            // The effect state is recreated whenever dark mode flips, which resets its reference
            // to null and its animated value to 0.
            if (changed || remembered == Empty.INSTANCE) {
                EffectState created = new EffectState();
                remembered = created;
                created.darkMode = booleanValue;
                created.reference = new AtomicReference<>(null);
                created.animatedValue = new AnimatedFloat(0.0F);
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(remembered);
            }
            var animationState = (EffectState) remembered;
            // A FixedSize modifier of exactly 16 turns the effect off, the same as the other
            // conditions below.
            boolean fixedSize16 = (modifier instanceof FixedSize) && ((FixedSize) modifier).size == 16L;
            ModifierScope result;
            // A hidden window, closed visibility, a duration Ticks does not count as positive, or
            // that fixed size each yield EmptyModifier; the group is opened and closed at once so
            // this branch still matches the group structure of the other.
            if (!((WindowState) composer.consume(CompositionLocals.LocalWindowInfo)).isVisible() || !visibility.isOpen() || !Ticks.isPositive(duration) || fixedSize16) {
                composer.startReplaceableGroup(-705473241);
                composer.endGroup(false);
                result = EmptyModifier.INSTANCE;
            } else {
                composer.startReplaceableGroup(-707487962);
                Key key = layout.key;
                Ticks fromMillis = Ticks.fromMillis(duration);
                boolean changed2 = composer.changed(animationState);
                Object effectBlock = composer.rememberedValue();
                // The effect block is keyed on animationState, so a new state after a dark-mode
                // change gets a new block.
                if (changed2 || effectBlock == Empty.INSTANCE) {
                    effectBlock = new MultiTaskLambda(animationState, null, (byte) 11);
                    composer.updateRememberedValue(effectBlock);
                }
                LaunchedEffects.launchedEffect(key, fromMillis, (Function2) effectBlock, composer);
                // Bitwise | evaluates every changed call on each pass instead of stopping at the
                // first true, and the transition is rebuilt when any of the five inputs changes.
                boolean changed3 = composer.changed(animationState) | composer.changed(progress) | composer.changedInstance(layout) | composer.changed(visibility) | composer.changedInstance(modifier);
                Object transitionModifier = composer.rememberedValue();
                if (changed3 || transitionModifier == Empty.INSTANCE) {
                    TransitionLambda transition = new TransitionLambda((byte) 3);
                    transitionModifier = transition;
                    transition.second = animationState;
                    transition.third = progress;
                    transition.first = layout;
                    transition.fourth = visibility;
                    transition.fifth = modifier;
                    VarHandle.storeStoreFence();
                    composer.updateRememberedValue(transitionModifier);
                }
                // The remembered transition is attached to scope through composed, and the inner
                // group closes before the outer one.
                result = ModifierKt.composed(scope, (FormatLambda) transitionModifier);
                composer.endGroup(false);
            }
            composer.endGroup(false);
            return result;
    }
}
